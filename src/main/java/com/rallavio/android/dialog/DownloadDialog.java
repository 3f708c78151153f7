/*
 * Builds and drives the download progress dialog. The constructor inflates the layout and keeps
 * its views, and startDownload resets them and starts a DownloadThread. The thread and
 * DownloadCallback then write progress back through the shared package fields, and progress
 * updates reach the widgets through runnables posted to handler. cancel and the thread's final
 * dismiss both go through the stored dialog field, so create (directly or through show) must have
 * run for them to reach the dialog.
 */
package com.rallavio.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallavio.android.R;
import com.rallavio.android.penhub.DocumentManager;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.minobex.docinfo.ProgressListener;

public final class DownloadDialog extends AlertDialog.Builder {
	DocumentInfo fileInfo;
	long sourceId;

	DocumentManager penhubManager;

	private static LayoutInflater inflater = null;

	TextView titleView;
	TextView ratioView;
	TextView totalSizeView;
	TextView currentSizeView;

	/**
	 * Set by ProgressSizeRunnable once the total passes 1024 KB, so the current-size label uses
	 * the same unit as the total.
	 */
	boolean sizeInMb = false;

	ProgressBar progressBar;

	AlertDialog dialog;
	Context context;

	/**
	 * doneCount and totalCount are page counts that give the progress percent. downloadedBytes
	 * holds the total length the client reports.
	 */
	long doneCount;
	long totalCount;
	long downloadedBytes;

	private DownloadThread downloadThread;
	ConnectListener finishListener;
	
	/**
	 * Bound to the constructing thread's Looper, so posted runnables run on that thread; the
	 * dialog must be built on a thread that has a Looper, normally the UI thread.
	 */
	Handler handler = new Handler();

	private ProgressListener callback = new DownloadCallback(this);

	public DownloadDialog(Context context) {
		super(context);

		this.context = context;
		this.penhubManager = DocumentManager.getInstance(this.context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater
				.inflate(R.layout.dialog_file_download, null);
		titleView = (TextView) customView.findViewById(R.id.DIALOG_TITLE);
		ratioView = (TextView) customView
				.findViewById(R.id.DIALOG_DOWNLOAD_RATIO);
		totalSizeView = (TextView) customView
				.findViewById(R.id.DIALOG_DOWNLOAD_TOTAL_SIZE);
		currentSizeView = (TextView) customView
				.findViewById(R.id.DIALOG_DOWNLOAD_CURRENT_SIZE);

		progressBar = (ProgressBar) customView
				.findViewById(R.id.DIALOG_PROGRESSBAR);

		Button cancelButton = (Button) customView
				.findViewById(R.id.DIALOG_DOWNLOAD_BTN_CANCEL);
		cancelButton.setOnClickListener(new CancelClickListener(this));

		setView(customView);
		// Back presses don't close the dialog; it closes only through explicit dismiss calls.
		setCancelable(false);
	}

	/**
	 * Acts only while the dialog is showing: it stops the thread and tells finishListener. The
	 * dialog itself is dismissed by the thread's finally block when run exits.
	 */
	public final void cancel() {
		if (dialog != null && dialog.isShowing()) {
			if (downloadThread != null) {
				downloadThread.cancel();
			}

			if (finishListener != null)
				finishListener.onFinished();
		}
	}

	/**
	 * Each call replaces downloadThread with a fresh thread. fileInfo and sourceId are stored
	 * before start so the new thread reads the current values.
	 */
	public final void startDownload(DocumentInfo info, long sourceId,
			ConnectListener finishListener) {
		this.finishListener = finishListener;
		progressBar.setProgress(0);
		ratioView.setText("0%");
		currentSizeView.setText("0 KB");
		totalSizeView.setText("/ 0 KB");

		fileInfo = info;
		this.sourceId = sourceId;

		downloadThread = new DownloadThread(this, context, callback);
		downloadThread.start();
	}

	@Override
	public final AlertDialog create() {
		// Keeps the built dialog so cancel, the callback and the thread can check and dismiss it.
		dialog = super.create();
		return dialog;
	}
}
