/*
 * Switches the streaming screen into its calibration display. It hides the stroke view and the
 * tip, hue and color tools, and shows the calibration view.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

final class StreamingCalibrationDoneTask implements Runnable {
    final StreamingPenEventListener listener;

    StreamingCalibrationDoneTask(StreamingPenEventListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.activity.penStrokeView.setVisibility(View.GONE);
        this.listener.activity.calView.setVisibility(View.VISIBLE);
        this.listener.activity.penTipView.setVisibility(View.GONE);
        this.listener.activity.btnHueColor.setVisibility(View.GONE);
        this.listener.activity.colorTableView.setVisibility(View.GONE);
    }
}
