/*
 * Receives a chosen folder and file name, removes dialog 5, and opens the joined path in
 * OutBoxViewerActivity when a name was given.
 */
package com.rallavio.android.penhub.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.rallavio.android.dialog.PairListener;

final class FileCancelListener implements PairListener {

	final BaseActivity activity;

	FileCancelListener(BaseActivity activity) {

		super();
		this.activity = activity;
	}

	@Override
	public final void onPair(String filePath, String fileName) {
		this.activity.removeDialog(5);

		// A null or empty name skips the viewer, so only the dialog is removed.
		if (!TextUtils.isEmpty(fileName)) {
			Intent fileViewer = new Intent(this.activity, OutBoxViewerActivity.class);
			fileViewer.putExtra(OutBoxViewerActivity.OUTBOX_FILE_OPEN_PATH_EXTRA, filePath + "/" + fileName);
			this.activity.startActivity(fileViewer);
		}
	}

}
