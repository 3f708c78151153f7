/*
 * When a dialog is dismissed, clears the keep-screen-on flag from the activity's window, so the
 * screen can turn off on its normal timeout again.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;
import android.view.WindowManager;

final class DeviceDismissListener implements DialogInterface.OnDismissListener {

	final BaseActivity activity;

	DeviceDismissListener(BaseActivity activity) {

		super();
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {

		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

}
