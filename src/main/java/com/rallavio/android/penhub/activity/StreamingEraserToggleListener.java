/*
 * Flips eraser mode on each click and swaps the eraser icon to match.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

import com.rallavio.android.R;
import com.rallavio.android.penhub.OptionKey;

final class StreamingEraserToggleListener implements View.OnClickListener {
    final StreamingViewerActivity activity;

    StreamingEraserToggleListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!this.activity.eraserOn) {
            this.activity.eraserOn = true;
            this.activity.btnEraser.setImageResource(R.drawable.ic_pentool_eraser_down);
            // Turning the eraser on also opens the remover dialog when the pen connection reports
            // a guide remover; turning it off shows nothing.
            if (this.activity.penConnection.isGuideRemover()) {
                this.activity.showRemoverDialog(OptionKey.GUILD_REMOVER);
            }
        } else {
            this.activity.eraserOn = false;
            this.activity.btnEraser.setImageResource(R.drawable.ic_pentool_eraser_up);
        }

    }
}
