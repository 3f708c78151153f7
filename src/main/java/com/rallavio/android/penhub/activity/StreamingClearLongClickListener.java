/*
 * A long click on the clear control asks to clear all strokes, but only while the stroke view
 * exists.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

import com.rallavio.android.R;

final class StreamingClearLongClickListener implements View.OnLongClickListener {
    final StreamingViewerActivity activity;

    StreamingClearLongClickListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (this.activity.penStrokeView != null) {
            this.activity.showConfirmDialog((String) null, this.activity.getString(R.string.MSG_CLEAR_STROKE_ALL), new StreamingClearLongClickConfirmListener(this));
        }

        // Returning false marks the long click as not consumed, so the view may still go on to
        // handle it as a click.
        return false;
    }
}
