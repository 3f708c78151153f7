/*
 * Confirm-button handler for the clear-all dialog opened by a long click; like the pen path, it
 * clears through refreshPages.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;

final class StreamingClearLongClickConfirmListener implements DialogInterface.OnClickListener {
    final StreamingClearLongClickListener listener;

    StreamingClearLongClickConfirmListener(StreamingClearLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        StreamingViewerActivity.refreshPages(this.listener.activity);
    }
}
