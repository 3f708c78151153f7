/*
 * Click listener for the dialog's cancel button; each click hands off to the dialog's
 * cancelConnection.
 */
package com.rallavio.android.dialog;

import android.view.View;

final class CancelButtonListener implements View.OnClickListener {
	final HidAutoConnectDialog dialog;

	CancelButtonListener(HidAutoConnectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.cancelConnection();
	}
}
