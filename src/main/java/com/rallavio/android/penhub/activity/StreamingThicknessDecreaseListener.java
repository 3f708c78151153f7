/*
 * Lowers the thickness bar by one step, never below 1. Example: progress 3 becomes 2, while
 * progress 1 or 0 becomes 1.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

final class StreamingThicknessDecreaseListener implements View.OnClickListener {
    final StreamingViewerActivity activity;

    StreamingThicknessDecreaseListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int progress;
        if ((progress = this.activity.penThicknessBar.getProgress()) > 1) {
            --progress;
        } else {
            progress = 1;
        }

        // A changed value reaches StreamingSeekBarListener, which applies the new thickness.
        this.activity.penThicknessBar.setProgress(progress);
    }
}
