/*
 * Sets the download dialog's status line. It is posted to the dialog's handler, so the widget
 * changes on that handler's thread.
 */
package com.rallavio.android.dialog;

final class SetTextRunnable implements Runnable {
	final DownloadDialog owner;
	private final String text;
		
	SetTextRunnable(DownloadDialog owner, String text){
		this.owner=owner;
		this.text = text;
	}
	
	@Override
	public final void run() {
		owner.titleView.setText(text);			
	}
}
