/*
 * Routes taps on the download dialog's cancel button to DownloadDialog.cancel, which stops the
 * thread and notifies finishListener.
 */
package com.rallavio.android.dialog;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final DownloadDialog owner;

	CancelClickListener(DownloadDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.cancel();
	}
}
