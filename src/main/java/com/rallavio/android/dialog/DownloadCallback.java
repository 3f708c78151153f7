/*
 * Receives progress events from the document client and turns them into dialog updates. Errors
 * close the dialog and show a toast. Length and progress events are posted through the dialog's
 * handler as runnables.
 */
package com.rallavio.android.dialog;

import com.rallavio.android.R;
import com.rallavio.android.ui2.MessageNotifier;
import com.minobex.docinfo.ProgressListener;

final class DownloadCallback implements ProgressListener {
	final DownloadDialog owner;
		
	DownloadCallback(DownloadDialog owner){
		this.owner=owner;
	}
	
	@Override
	public final void onError(final String msg) {
		// The dialog is dismissed only if it is showing, but the toast is shown either way with
		// the dialog's context.
		if (owner.dialog.isShowing())
			owner.dialog.dismiss();

		MessageNotifier.showToast(owner.context, msg, 1);
	}

	@Override
	public final void onTotalLength(final long totalLength) {
		owner.handler.post(new SetTextRunnable(owner,
				owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_04) + "( " + owner.doneCount + "/"
						+ owner.totalCount + " )"));
		owner.downloadedBytes = totalLength;
		owner.handler.post(new ProgressSizeRunnable(owner));
	}

	@Override
	public final void onProgress(long completed) {
		// Percent counts finished pages, not bytes: doneCount 3 of totalCount 4 gives 75. The
		// completed byte count is passed on separately for the size label.
		int percent = (int) ((float) owner.doneCount / (float) owner.totalCount * 100);
		owner.handler.post(new ProgressUpdateRunnable(owner, percent, completed));
	}
}
