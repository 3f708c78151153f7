/*
 * Shows a toast with the message and duration fixed at construction whenever it is run, for
 * example after being posted to a handler.
 */
package com.rallavio.android.penhub.activity;

import com.rallavio.android.ui2.MessageNotifier;

final class ShowMessageRunnable implements Runnable {
	final BaseActivity activity;
	private final String message;
    private final int duration;

    ShowMessageRunnable(BaseActivity baseactivity, String s, int i) {
        activity = baseactivity;
        message = s;
        duration = i;
    }

    @Override
    public final void run() {
        MessageNotifier.showToast(activity, message, duration);
    }
}
