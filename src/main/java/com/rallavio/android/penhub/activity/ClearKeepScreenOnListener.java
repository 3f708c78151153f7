/*
 * Clears window flag 128 on the activity's window each time the dialog this listener is attached
 * to is dismissed.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;

final class ClearKeepScreenOnListener implements DialogInterface.OnDismissListener {
	final BaseActivity activity;

    ClearKeepScreenOnListener(BaseActivity baseactivity) {
        activity = baseactivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialoginterface) {
        activity.getWindow().clearFlags(128);
    }
}
