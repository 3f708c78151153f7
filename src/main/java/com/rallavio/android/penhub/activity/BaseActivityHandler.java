/*
 * Forwards every message this handler receives to the owning activity's handleMessage, so all
 * message handling lives in the activity.
 */
package com.rallavio.android.penhub.activity;

import android.os.Handler;
import android.os.Message;

final class BaseActivityHandler extends Handler {
    final BaseActivity activity;

    BaseActivityHandler(final BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        this.activity.handleMessage(msg);
    }
}
