/*
 * Handler that forwards every message it receives to the preference activity's handleMessage.
 */
package com.rallavio.android.penhub.activity;

import android.os.Handler;
import android.os.Message;

final class PreferenceMessageHandler extends Handler {

    final DOTnotePreferenceActivity activity;

    PreferenceMessageHandler(final DOTnotePreferenceActivity activity) {
        // The no-argument constructor binds the handler to the looper of the thread that creates
        // it.
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        this.activity.handleMessage(msg);
    }
}
