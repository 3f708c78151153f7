/*
 * Confirm-button handler for the clear-all dialog raised by a pen clear code; it clears by calling
 * refreshPages on the streaming viewer.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;

final class StreamingClearConfirmListener implements DialogInterface.OnClickListener {
    final StreamingClearConfirmTask task;

    StreamingClearConfirmListener(StreamingClearConfirmTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        StreamingViewerActivity.refreshPages(this.task.listener.activity);
    }
}
