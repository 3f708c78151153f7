/*
 * Formats the reported total length for the size label and picks the unit used for progress.
 */
package com.rallavio.android.dialog;

final class ProgressSizeRunnable implements Runnable {
	final DownloadDialog owner;
	
	ProgressSizeRunnable(DownloadDialog owner){
		this.owner=owner;
	}
	
	@Override
	public final void run() {
		float totalSize = owner.downloadedBytes / 1024f;
		// Above 1024 KB the label uses MB: 3145728 bytes is 3072 KB, shown as / 3.00 MB, while
		// 512000 bytes shows / 500.00 KB.
		if (totalSize > 1024f) {
			owner.sizeInMb = true;
			owner.totalSizeView.setText(String.format(
					" / %.2f MB", (totalSize / 1024f)));
		} else {
			owner.sizeInMb = false;
			owner.totalSizeView.setText(String.format(
					" / %.2f KB", totalSize));
		}
	}
}
