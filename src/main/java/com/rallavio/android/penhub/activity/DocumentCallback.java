/*
 * Listens for the viewer's document load. A loaded page goes to the page controller first and then
 * to the page stroke manager. A failure is printed, shown as a delayed message, and ends the
 * activity. Loaded data lists are ignored.
 */
package com.rallavio.android.penhub.activity;

import com.rallavio.android.penhub.LoadListener;
import com.minobex.document.model.Page;

import java.util.ArrayList;

final class DocumentCallback implements LoadListener
{
    final StreamingViewerActivity activity;
    DocumentCallback(StreamingViewerActivity activity) {
        this.activity = activity;
    }
    public final void onDataLoaded(ArrayList arraylist, ArrayList arraylist1, ArrayList arraylist2)
    {
    }
    public final void onDocumentLoaded(Page page)
    {
        activity.pageController.onStrokesLoaded(page);
        activity.pageStrokeManager.setPageStroke(page);
    }
    public final void onLoadFailed(Exception exception)
    {
        exception.printStackTrace();
        activity.showDelayedMessage(exception.getMessage(), 1);
        activity.finish();
    }
}
