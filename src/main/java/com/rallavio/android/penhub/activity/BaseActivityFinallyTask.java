package com.rallavio.android.penhub.activity;

/**
 * Wraps a task so the spinner and the progress dialog are dismissed even when the task throws.
 * The exception still propagates to the caller.
 */
final class BaseActivityFinallyTask implements Runnable {
    final BaseActivity activity;
    private final Runnable task;

    BaseActivityFinallyTask(final BaseActivity activity, final Runnable task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            this.task.run();

        } finally {
            this.activity.dismissSpinner();
            this.activity.dismissProgress();
        }
    }
}
