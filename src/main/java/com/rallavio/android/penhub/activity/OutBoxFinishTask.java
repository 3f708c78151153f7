/*
 * Runnable whose only step is to finish the out box activity when it runs.
 */
package com.rallavio.android.penhub.activity;

final class OutBoxFinishTask implements Runnable {

    final OutBoxActivity activity;

    OutBoxFinishTask(final OutBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void run() {
        this.activity.finish();
    }
}
