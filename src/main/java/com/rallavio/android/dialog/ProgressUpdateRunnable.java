/*
 * Applies one progress event on the handler's thread. The bar and the percent label come from the
 * page ratio; the size label comes from the completed bytes.
 */
package com.rallavio.android.dialog;

import com.rallavio.android.R;

final class ProgressUpdateRunnable implements Runnable {
	final DownloadDialog owner;
	private final int percent;
	private final long completed;
		
	ProgressUpdateRunnable(DownloadDialog owner, int percent, long completed){
		this.owner=owner;
		this.percent = percent;
		this.completed = completed;
	}
	
	@Override
	public final void run() {
		owner.progressBar.setProgress(percent);
		if (owner.sizeInMb) {
			// Uses the unit chosen by ProgressSizeRunnable: 1572864 bytes show as 1.50 MB, or as
			// 1536.00 KB if the total was under the MB threshold.
			float currentSize = (completed / 1024f) / 1024f;
			owner.currentSizeView.setText(String.format(
					"%.2f MB", currentSize));
		} else {
			float currentSize = completed / 1024f;
			owner.currentSizeView.setText(String.format(
					"%.2f KB", currentSize));
		}
		owner.ratioView.setText(new StringBuilder().append(
				Integer.toString(percent)).append("%").toString());

		// At 100 percent the finished text is queued as a separate runnable, which runs after this
		// one.
		if (percent >= 100) {
			owner.handler.post(new SetTextRunnable(owner,
					owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_05)));
		}
	}
}
