/*
 * Timer callback that passes message 9 to the outbox viewer through postMessage, running on the
 * timer's own thread.
 */
package com.rallavio.android.penhub.activity;

import java.util.TimerTask;

final class OutBoxViewerTimeoutTask extends TimerTask {
    final OutBoxViewerActivity activity;

    OutBoxViewerTimeoutTask(OutBoxViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.postMessage(9);
    }
}
