/*
 * Receives the result of loading one page. On success it stores the page at the pageIndex fixed at
 * construction, posts message 5 and a refresh, and hides the loading indicator. On failure it
 * shows an error toast, refreshes, hides loading and closes the viewer.
 */
package com.rallavio.android.penhub.activity;

import android.widget.Toast;

import com.rallavio.android.penhub.LoadListener;
import com.minobex.document.model.Page;

import java.util.ArrayList;

final class MyBoxViewerPageLoadCallback implements LoadListener {

    final MyBoxViewerActivity activity;
    /**
     * The adapter position chosen when the load began. The result is stored there even if the
     * pager has moved since.
     */
    private final int pageIndex;

    MyBoxViewerPageLoadCallback(final MyBoxViewerActivity activity, final int pageIndex) {
        this.activity = activity;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void onDataLoaded(ArrayList strokes, ArrayList texts, ArrayList figures) {
    }

    @Override
    public final void onDocumentLoaded(Page page) {
        this.activity.pageAdapter.setDocument(this.pageIndex, page);
        this.activity.postMessage(5);
        this.activity.postRefresh();
        MyBoxViewerActivity.dismissLoading(this.activity);
    }

    @Override
    public final void onLoadFailed(Exception e) {
        e.printStackTrace();
        this.activity.showDelayedMessage("Error : Loading Page", Toast.LENGTH_LONG);
        this.activity.postRefresh();
        MyBoxViewerActivity.dismissLoading(this.activity);
        this.activity.finish();
    }
}
