/*
 * Runs the document activity's onReady setup. If that throws, the stack trace is printed, the
 * exception message is shown later as a long toast, and the screen closes.
 */
package com.rallavio.android.penhub.activity;

import android.widget.Toast;

final class MyBoxDocumentLoadTask implements Runnable {

    final MyBoxDocumentActivity activity;

    MyBoxDocumentLoadTask(final MyBoxDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            activity.onReady();

        } catch (Exception e) {
            e.printStackTrace();
            activity.showDelayedMessage(e.getMessage(), Toast.LENGTH_LONG);
            activity.finish();
        }
    }
}
