/*
 * Shows the untitled clear-all-strokes confirmation. It is posted through uiHandler when a stroke
 * ends on a clear code.
 */
package com.rallavio.android.penhub.activity;

import com.rallavio.android.R;

final class StreamingClearConfirmTask implements Runnable {
    final StreamingPenEventListener listener;

    StreamingClearConfirmTask(StreamingPenEventListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.activity.showConfirmDialog((String) null, this.listener.activity.getString(R.string.MSG_CLEAR_STROKE_ALL), new StreamingClearConfirmListener(this));
    }
}
