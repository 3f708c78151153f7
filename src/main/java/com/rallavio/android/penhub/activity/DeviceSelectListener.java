/*
 * Click listener for a device choice that does nothing when clicked: the chosen index is ignored
 * and no state changes.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;

final class DeviceSelectListener implements DialogInterface.OnClickListener {

	final BaseActivity activity;

	DeviceSelectListener(BaseActivity activity) {

		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {}
}
