package com.rallavio.android.ui2;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ViewMessageClickListener implements DialogInterface.OnClickListener {

	private final Handler handler;
	private final int what;
	private final View view;

	/**
	 * Instantiates a new view message click listener.
	 * 
	 * @param handler
	 *            the handler
	 * @param msgValue
	 *            the msg value
	 * @param view
	 *            the view
	 */
	ViewMessageClickListener(Handler handler, int msgValue, View view) {
		// msgValue 0 disables sending. The view is passed as the message obj unchanged, so the
		// receiver must know its type.
		this.handler = handler;
		this.what = msgValue;
		this.view = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		if (this.handler != null && this.what != 0) {
			Message messageToSend = this.handler.obtainMessage(this.what,
					this.view);
			this.handler.sendMessage(messageToSend);
		}
	}

}
