/*
 * Wraps a task so the activity's spinner is dismissed once the task finishes. This happens whether
 * the task returns normally or throws.
 */
package com.rallavio.android.penhub.activity;

final class BaseActivityRunnable implements Runnable {
    final BaseActivity activity;
    private final Runnable task;

    BaseActivityRunnable(BaseActivity activity, Runnable task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            this.task.run();
        } finally {
            this.activity.dismissSpinner();
        }

    }
}
