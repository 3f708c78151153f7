/*
 * Runs the viewer's onReady step and closes the viewer if it throws an Exception.
 */
package com.rallavio.android.penhub.activity;

import android.text.TextUtils;
import android.widget.Toast;

final class LoadContentRunnable implements Runnable {
    final BaseViewerActivity activity;

    LoadContentRunnable(final BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {

            this.activity.onReady();
            // Success returns here, so the finish call below is reached only after a caught
            // exception.
            return;

        } catch (final Exception e) {
            e.printStackTrace();
            // An exception with no message is only printed; the user sees nothing before the
            // viewer closes.
            if (!TextUtils.isEmpty(e.getMessage())) {
                this.activity.showDelayedMessage(e.getMessage(), Toast.LENGTH_LONG);
            }
        }
        // loading failed, close the viewer
        this.activity.finish();
    }
}
