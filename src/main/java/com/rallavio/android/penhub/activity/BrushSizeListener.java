/*
 * Takes a progress value from a dialog and uses it as a pen color. It recolors the pen tip
 * preview, stores the value as penColorUp in overlay mode or as penColor otherwise, and sends the
 * updated pen preference to the pen connection.
 */
package com.rallavio.android.penhub.activity;

import com.rallavio.android.dialog.ProgressCallback;

final class BrushSizeListener implements ProgressCallback
{
    final StreamingViewerActivity activity;
    BrushSizeListener(StreamingViewerActivity streamingvieweractivity) {
        activity = streamingvieweractivity;
    }

    public final void onProgress(int progress)
    {
        activity.penTipView.setColor(progress);
        if (activity.overlayMode)
            activity.penColorUp = progress;
        else
            activity.penColor = progress;
        activity.penConnection.setPreferredPen(activity.penType, activity.penColor, activity.penColorUp, activity.penThickness);
    }
}
