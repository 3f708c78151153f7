/*
 * Loads the current page into the pager through loadDocument, then shows the download button only
 * for a Temporary page.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

import com.rallavio.android.penhub.data.FileKind;

final class MyBoxViewerRefreshTask implements Runnable {
    final MyBoxViewerActivity activity;

    MyBoxViewerRefreshTask(final MyBoxViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.loadDocument(this.activity.pageAdapter, this.activity.noteInfo, this.activity.currentPageData, this.activity.currentPage);

        // If there is no current page, or its kind is anything other than Temporary, the button is
        // set to GONE, so it also takes no layout space.
        if (this.activity.currentPageData != null && this.activity.currentPageData.kind == FileKind.Temporary) {
            this.activity.downloadButton.setVisibility(View.VISIBLE);

        } else {
            this.activity.downloadButton.setVisibility(View.GONE);
        }
    }
}
