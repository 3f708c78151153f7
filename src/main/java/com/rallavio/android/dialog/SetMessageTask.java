/*
 * Runnable that sets one fixed message on the dialog's message view; the dialog posts it through
 * its Handler.
 */
package com.rallavio.android.dialog;

final class SetMessageTask implements Runnable {
	final HidAutoConnectDialog dialog;
	private final String message;

	SetMessageTask(HidAutoConnectDialog dialog, String message) {
		this.dialog = dialog;
		this.message = message;
	}

	@Override
	public final void run() {
		dialog.messageView.setText(message);
	}
}
