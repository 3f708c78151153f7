/*
 * Runs the activity's onReady setup. If that throws, the exception message goes to
 * showDelayedMessage and the pen info screen closes.
 */
package com.rallavio.android.penhub.activity;

final class PenInfoLoadTask implements Runnable {
    final PenInfoActivity activity;

    PenInfoLoadTask(PenInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            this.activity.onReady();
        } catch (Exception exception) {
            exception.printStackTrace();
            this.activity.showDelayedMessage(exception.getMessage(), 1);
            this.activity.finish();
        }
    }
}
