/*
 * On cancel, dismisses the activity's calibrationDialog, whichever dialog was cancelled, so
 * calibrationDialog must be set before any cancel arrives.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;

final class CalibrationCancelListener implements DialogInterface.OnCancelListener {

	final BaseActivity activity;

	CalibrationCancelListener(BaseActivity activity) {

		super();
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.calibrationDialog.dismiss();
	}

}
