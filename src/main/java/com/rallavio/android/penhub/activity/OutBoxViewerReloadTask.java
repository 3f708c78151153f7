/*
 * Reloads the adapter's data and shows the current page again if it still exists. Errors are only
 * printed here: the activity stays open and no message is shown.
 */
package com.rallavio.android.penhub.activity;

final class OutBoxViewerReloadTask implements Runnable {
    final OutBoxViewerActivity activity;

    OutBoxViewerReloadTask(OutBoxViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            this.activity.adapter.reload();
            if (this.activity.adapter.hasPage(this.activity.currentPage)) {
                this.activity.currentPageModel = this.activity.adapter.getDocument(this.activity.currentPage);
                this.activity.targetId = this.activity.currentPageModel.getPageAddress();
                this.activity.loadPage(this.activity.adapter, this.activity.currentPage);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This also runs after the return, so loading always ends.
            this.activity.onLoadFinished();
        }

    }
}
