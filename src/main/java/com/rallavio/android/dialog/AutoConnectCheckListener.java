/*
 * Click listener for the dialog's auto-connect checkbox; each click writes the box's current
 * checked state into the dialog's preferences.
 */
package com.rallavio.android.dialog;

import android.view.View;

final class AutoConnectCheckListener implements View.OnClickListener {
	final HidAutoConnectDialog dialog;

	AutoConnectCheckListener(HidAutoConnectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if(dialog.autoConnectCheckBox.isChecked()){
			dialog.settings.setAutoConnect(true);
		}else{
			dialog.settings.setAutoConnect(false);
		}
		
	}
}
