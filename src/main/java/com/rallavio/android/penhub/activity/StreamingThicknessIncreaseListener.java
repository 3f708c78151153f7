/*
 * Raises the thickness bar by one step, up to its maximum. Example: with max 10, progress 9
 * becomes 10 and progress 10 stays 10.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

final class StreamingThicknessIncreaseListener implements View.OnClickListener {
    final StreamingViewerActivity activity;

    StreamingThicknessIncreaseListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int progress;
        // Any progress at or above the maximum is set back to the maximum.
        if ((progress = this.activity.penThicknessBar.getProgress()) >= this.activity.penThicknessBar.getMax()) {
            progress = this.activity.penThicknessBar.getMax();
        } else {
            ++progress;
        }

        // A changed value reaches StreamingSeekBarListener, which updates the thickness.
        this.activity.penThicknessBar.setProgress(progress);
    }
}
