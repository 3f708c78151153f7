/*
 * Toggles the thickness selector of the streaming toolbar, mirroring the color tool. Opening it
 * hides the color table and hue button, shows the tip preview and selector, and marks thickness
 * pressed and color released. Closing hides the preview and selector and lifts the thickness icon.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

import com.rallavio.android.R;

final class StreamingThickToolListener implements View.OnClickListener {
    final StreamingViewerActivity activity;

    StreamingThickToolListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only the selector's visibility decides which branch runs.
        if (this.activity.thicknessSelector.getVisibility() != View.VISIBLE) {
            this.activity.colorTableView.setVisibility(View.GONE);
            this.activity.btnHueColor.setVisibility(View.GONE);
            this.activity.penTipView.setVisibility(View.VISIBLE);
            this.activity.thicknessSelector.setVisibility(View.VISIBLE);
            this.activity.btnPenThickness.setImageResource(R.drawable.ic_pentool_thick_down);
            this.activity.btnPenColor.setImageResource(R.drawable.ic_pentool_color_up);
        } else {
            this.activity.penTipView.setVisibility(View.GONE);
            this.activity.thicknessSelector.setVisibility(View.GONE);
            this.activity.btnPenThickness.setImageResource(R.drawable.ic_pentool_thick_up);
        }

    }
}
