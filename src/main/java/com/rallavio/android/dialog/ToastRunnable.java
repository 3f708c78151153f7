/*
 * Shows a toast with the dialog's context from the handler's thread, which lets the download
 * thread report errors. The duration is fixed at 1, the same value DownloadCallback.onError
 * passes.
 */
package com.rallavio.android.dialog;

import com.rallavio.android.ui2.MessageNotifier;

final class ToastRunnable implements Runnable {
	final DownloadDialog owner;
	private final String message;
	private final int duration;
		
	ToastRunnable(DownloadDialog owner, String message){
		this.owner=owner;
		this.message = message;
		this.duration = 1;
	}
	
	@Override
	public final void run() {
		MessageNotifier.showToast(owner.context, message, duration);
	}
}
