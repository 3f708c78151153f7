/*
 * Opens the viewer's current page from an adapter that already holds data. It stores the page's
 * model and address, then loads the page. A missing page file shows a not-found message and closes
 * the activity. Any other error shows its own message, when it has one, and also closes the
 * activity.
 */
package com.rallavio.android.penhub.activity;

import android.text.TextUtils;

import com.rallavio.android.R;

import java.io.FileNotFoundException;

final class OutBoxViewerOpenTask implements Runnable {
    final OutBoxViewerActivity activity;

    OutBoxViewerOpenTask(OutBoxViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // An absent page does nothing apart from the finally call.
            if (this.activity.adapter.hasPage(this.activity.currentPage)) {
                this.activity.currentPageModel = this.activity.adapter.getDocument(this.activity.currentPage);
                this.activity.targetId = this.activity.currentPageModel.getPageAddress();
                this.activity.loadPage(this.activity.adapter, this.activity.currentPage);
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            this.activity.showDelayedMessage(activity.getString(R.string.MSG_ERROR_NOT_FOUND_PAGE), 1);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
            if (!TextUtils.isEmpty(e.getMessage())) {
                this.activity.showDelayedMessage(e.getMessage(), 1);
            }

            activity.finish();
        } finally {
            // onLoadFinished runs on every path, including the early return after a successful
            // load.
            this.activity.onLoadFinished();
        }

    }
}
