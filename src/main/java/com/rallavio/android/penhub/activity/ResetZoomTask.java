package com.rallavio.android.penhub.activity;

/**
 * Runnable that sets the pen hub manager's current page id to -1 and then asks the activity to
 * save and close, passing true for both flags.
 */
final class ResetZoomTask implements Runnable
{
    final StreamingViewerActivity activity;

    ResetZoomTask(StreamingViewerActivity streamingvieweractivity)
    {
        super();
        activity = streamingvieweractivity;
    }

    public final void run()
    {
        activity.penHubManager.setCurrentPageId(-1);
        StreamingViewerActivity.requestSaveAndClose(activity, true, true);
    }
}
