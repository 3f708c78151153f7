/*
 * Toggles the color palette of the streaming pen toolbar. Opening it hides the thickness selector
 * and shows the tip preview, hue button and color table. It also swaps both tool icons so only
 * color looks pressed. Closing hides the color views and lifts the color icon.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

import com.rallavio.android.R;

final class StreamingColorToolListener implements View.OnClickListener {
    final StreamingViewerActivity activity;

    StreamingColorToolListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The color table's visibility alone decides which branch runs.
        if (this.activity.colorTableView.getVisibility() != View.VISIBLE) {
            this.activity.thicknessSelector.setVisibility(View.GONE);
            this.activity.penTipView.setVisibility(View.VISIBLE);
            this.activity.btnHueColor.setVisibility(View.VISIBLE);
            this.activity.colorTableView.setVisibility(View.VISIBLE);
            this.activity.btnPenColor.setImageResource(R.drawable.ic_pentool_color_down);
            this.activity.btnPenThickness.setImageResource(R.drawable.ic_pentool_thick_up);
        } else {
            // The thickness icon is left as the thickness tool last set it.
            this.activity.penTipView.setVisibility(View.GONE);
            this.activity.btnHueColor.setVisibility(View.GONE);
            this.activity.colorTableView.setVisibility(View.GONE);
            this.activity.btnPenColor.setImageResource(R.drawable.ic_pentool_color_up);
        }

    }
}
