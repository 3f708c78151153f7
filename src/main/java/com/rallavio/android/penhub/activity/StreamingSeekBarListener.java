/*
 * Keeps the pen thickness in step with the seek bar. Every progress change, whether from a drag or
 * from setProgress in the plus and minus listeners, updates the thickness and redraws the bar.
 */
package com.rallavio.android.penhub.activity;

import android.widget.SeekBar;

final class StreamingSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final StreamingViewerActivity activity;

    StreamingSeekBarListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        StreamingViewerActivity.updateThicknessFromBar(this.activity);
        this.activity.penThicknessBar.invalidate();
    }

    /**
     * Touch start and stop need no handling.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
