/*
 * Keeps the activity in step with the drawing surface's lifecycle. onInit posts a task that
 * dismisses the spinner, and onPause posts one that shows it. onResize stores the new size, picks
 * the calibration page for the orientation and passes the size to the pen hub manager. It then
 * refreshes the page if streaming is already active, or otherwise starts streaming and posts the
 * previous-page title button.
 */
package com.rallavio.android.penhub.activity;

import com.rallavio.android.penhub.ui.DrawingCallback;

final class ViewerCallback implements DrawingCallback
{
    final StreamingViewerActivity activity;
    ViewerCallback(StreamingViewerActivity activity) {
        this.activity = activity;
    }
    public final void onInit()
    {
        activity.postRunnable(new ViewerRefreshTask(this));
    }
    public final void onDestroy()
    {
    }


    public final void onResize(int width, int height)
    {
        activity.width = width;
        activity.height = height;
        if (activity.calibrationHelper != null) {
            // Portrait, where height is greater than width, selects calibration page 0. Landscape
            // or square selects page 1; for example, 1080x1920 gives 0 and 1920x1920 gives 1.
            if (activity.height > activity.width) {
                activity.calibrationHelper.setPageIndex(0);
                activity.calibrationValue = activity.calibrationHelper.calibration;
            } else {
                activity.calibrationHelper.setPageIndex(1);
                activity.calibrationValue = activity.calibrationHelper.calibration;
            }
        }
        activity.penHubManager.setViewSize(width, height);
        if (StreamingViewerActivity.streamActive) {
            if (activity.pageController != null) {
                activity.pageController.refreshPage();
            }
        } else {
            StreamingViewerActivity.setStreaming(activity, true);
            activity.postRunnable(new ShowPreviousPromptTask(this));
        }
    }
    public final void onPause()
    {
        activity.postRunnable(new ViewerRedrawTask(this));
    }
    public final void onResume()
    {
        // Makes the same orientation choice as onResize, using the last size stored there.
        if (activity.calibrationHelper != null) {
            if (activity.height > activity.width) {
                activity.calibrationHelper.setPageIndex(0);
                activity.calibrationValue = activity.calibrationHelper.calibration;
            } else {
                activity.calibrationHelper.setPageIndex(1);
                activity.calibrationValue = activity.calibrationHelper.calibration;
            }
        }
    }
}
