package com.rallavio.android.penhub.activity;

/**
 * Runnable that ViewerCallback.onPause posts to show the activity's spinner, passing true.
 */
final class ViewerRedrawTask implements Runnable
{
    final ViewerCallback viewerCallback;
    ViewerRedrawTask(ViewerCallback viewerCallback1) {
        viewerCallback = viewerCallback1;
    }
    public final void run()
    {
        viewerCallback.activity.showSpinner(true);
    }
}
