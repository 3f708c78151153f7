/*
 * Each run posts message 9 through the viewer's postMessage. A TimerTask runs on its timer's own
 * thread, not the UI thread.
 */
package com.rallavio.android.penhub.activity;

import java.util.TimerTask;

final class MyBoxViewerPageTimerTask extends TimerTask {
    final MyBoxViewerActivity activity;

    MyBoxViewerPageTimerTask(final MyBoxViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.postMessage(9);
    }
}
