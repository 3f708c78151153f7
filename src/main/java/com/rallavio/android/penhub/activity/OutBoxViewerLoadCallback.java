/*
 * Receives the results of loading an outbox document for the viewer. When data arrives, it passes
 * the three lists to the adapter. If the current page exists, it stores that page's model and
 * address and then loads the page. On failure it shows the error message, if there is one, and
 * closes the activity. Page-loaded events are ignored.
 */
package com.rallavio.android.penhub.activity;

import android.text.TextUtils;

import com.rallavio.android.penhub.LoadListener;
import com.minobex.document.model.Page;

import java.util.ArrayList;

final class OutBoxViewerLoadCallback implements LoadListener {
    final OutBoxViewerActivity activity;

    OutBoxViewerLoadCallback(OutBoxViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDocumentLoaded(Page page) {
    }

    @Override
    public final void onLoadFailed(Exception exception) {
        exception.printStackTrace();
        // A null or empty message is not shown, so such exceptions close the screen without any
        // text.
        if (!TextUtils.isEmpty(exception.getMessage())) {
            this.activity.showDelayedMessage(exception.getMessage(), 1);
        }

        activity.finish();
        this.activity.onLoadFinished();
    }

    @Override
    public final void onDataLoaded(ArrayList first, ArrayList second, ArrayList third) {
        try {
            this.activity.adapter.setData(first, second, third);
            // When the current page is missing, no page is loaded, but the finally block still
            // ends loading.
            if (this.activity.adapter.hasPage(this.activity.currentPage)) {
                this.activity.currentPageModel = this.activity.adapter.getDocument(this.activity.currentPage);
                this.activity.targetId = this.activity.currentPageModel.getPageAddress();
                this.activity.loadPage(this.activity.adapter, this.activity.currentPage);
                // Returning still runs the finally block, so loading ends and the spinner is
                // dismissed on every path.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!TextUtils.isEmpty(e.getMessage())) {
                this.activity.showDelayedMessage(e.getMessage(), 1);
            }

            this.activity.finish();
            this.activity.onLoadFinished();
        } finally {
            this.activity.onLoadFinished();
            this.activity.dismissSpinner();
        }

    }
}
