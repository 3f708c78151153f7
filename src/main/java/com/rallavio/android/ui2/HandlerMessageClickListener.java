/*
 * Dialog button listener that posts message code 49 to its Handler; createDialog uses it for OK.
 * If the view were an EditText, its text would be sent as obj; otherwise the view itself is sent.
 */
package com.rallavio.android.ui2;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

final class HandlerMessageClickListener implements
		DialogInterface.OnClickListener {

	private final Handler handler;
	private final int what;
	private final View view;

	/**
	 * Instantiates a new handler message click listener.
	 * 
	 * @param handler
	 *            the handler
	 */
	HandlerMessageClickListener(Handler handler) {
		this.handler = handler;
		this.what = 49;
		// The only constructor leaves view null, so clicks take the else branch and post 49 with a
		// null obj.
		this.view = null;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		if (this.handler != null && this.what != 0) {
			Message messageToSend;
			if (view instanceof EditText) {
				String text = ((EditText) view).getText()
						.toString();
				messageToSend = this.handler.obtainMessage(what, text);
			} else {
				messageToSend = this.handler.obtainMessage(what, view);
			}
			this.handler.sendMessage(messageToSend);
		}
	}

}
