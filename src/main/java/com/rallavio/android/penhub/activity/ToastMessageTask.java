/*
 * Shows a long toast with a fixed message on the callback's viewer, through MessageNotifier.
 */
package com.rallavio.android.penhub.activity;

import android.widget.Toast;

import com.rallavio.android.ui2.MessageNotifier;

final class ToastMessageTask implements Runnable {
    final BaseViewerCallback activity;
    private final String message;

    ToastMessageTask(final BaseViewerCallback activity, final String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        MessageNotifier.showToast(this.activity.viewer, this.message, Toast.LENGTH_LONG);
    }
}
