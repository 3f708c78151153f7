/*
 * Runs the out box activity's onReady setup. If that throws, the stack trace is printed, the
 * message is shown later as a long toast, and the screen closes.
 */
package com.rallavio.android.penhub.activity;

import android.widget.Toast;

final class OutBoxLoadTask implements Runnable {

    final OutBoxActivity activity;

    OutBoxLoadTask(final OutBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void run() {
        try {
            this.activity.onReady();

        } catch (Exception e) {
            e.printStackTrace();
            this.activity.showDelayedMessage(e.getMessage(), Toast.LENGTH_LONG);
            this.activity.finish();
        }
    }
}
