package com.rallavio.android.penhub.activity;

/**
 * Runnable that ViewerCallback.onInit posts to dismiss the activity's spinner.
 */
final class ViewerRefreshTask implements Runnable
{
    final ViewerCallback viewerCallback;
    ViewerRefreshTask(ViewerCallback viewerCallback1) {
        viewerCallback = viewerCallback1;
    }
    public final void run()
    {
        viewerCallback.activity.dismissSpinner();
    }
}
