/*
 * Loads the activity's current page from its adapter, as a task that can be posted to run later.
 */
package com.rallavio.android.penhub.activity;

final class OutBoxViewerRenderTask implements Runnable {
    final OutBoxViewerActivity activity;

    OutBoxViewerRenderTask(OutBoxViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.loadPage(this.activity.adapter, this.activity.currentPage);
    }
}
