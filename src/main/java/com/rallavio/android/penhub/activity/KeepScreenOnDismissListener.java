/*
 * Dialog dismiss listener that clears the keep-screen-on flag on the given activity's window, so
 * the screen can turn off again once the dialog closes.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;
import android.view.WindowManager;

final class KeepScreenOnDismissListener implements DialogInterface.OnDismissListener {
	final BaseActivity activity;

	KeepScreenOnDismissListener(final BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
