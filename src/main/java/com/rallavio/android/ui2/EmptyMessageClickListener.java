/*
 * Dialog button listener that posts an empty message with code 50 to its Handler; createDialog
 * uses it for Cancel. If the handler is null, a click does nothing.
 */
package com.rallavio.android.ui2;

import android.content.DialogInterface;
import android.os.Handler;

final class EmptyMessageClickListener implements
		DialogInterface.OnClickListener {

	private final Handler handler;
	private final int what;

	/**
	 * Instantiates a new empty message click listener.
	 * 
	 * @param handler
	 *            the handler
	 */
	EmptyMessageClickListener(Handler handler) {
		this.handler = handler;
		this.what = 50;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		if (this.handler != null && this.what != 0) {
			this.handler.sendEmptyMessage(this.what);
		}
	}
}
