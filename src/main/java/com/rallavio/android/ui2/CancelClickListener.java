/*
 * Dialog button listener meant to post an empty Handler message. The constructor fixes the message
 * code at 0.
 */
package com.rallavio.android.ui2;

import android.content.DialogInterface;
import android.os.Handler;

final class CancelClickListener implements DialogInterface.OnClickListener {

	private final Handler handler;
	private final int what;

	/**
	 * Instantiates a new cancel click listener.
	 * 
	 * @param handler
	 *            the handler
	 */
	CancelClickListener(Handler handler) {
		this.handler = handler;
		this.what = 0;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// Because what is always 0 here, this check fails, and a click only dismisses the dialog.
		if (this.handler != null && this.what != 0) {
			this.handler.sendEmptyMessage(this.what);
		}
	}

}
