/*
 * Loads a document on a background thread in one of two modes, chosen by the constructor. With a
 * Dnt, run opens the file writable, fills the note list and three selection lists through
 * OutBoxData, and reports them through onDataLoaded. With only a path, it loads an ArchiveDocument
 * and passes it to onDocumentLoaded. Failures reach onLoadFailed. Other threads poll isFinished,
 * read results with collectResults, or stop the work with cancel.
 */
package com.rallavio.android.penhub;

import com.rallavio.android.penhub.data.OutBoxData;
import com.minobex.document.ArchiveDocument;
import com.minobex.document.Dnt;
import com.minobex.util.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

public final class DocumentLoadThread extends Thread {
	private volatile ArchiveDocument archiveDocument;
	private OutBoxData dataLoader;
	
	private volatile boolean cancelled = false;
	/**
	 * finished is written after the lists are filled, so a thread that reads it as true through
	 * this volatile field also sees those lists.
	 */
	private volatile boolean finished = false;
	private ArrayList firstSelectionDatas;
	private ArrayList secondSelectionDatas;
	private String mPassword;
	private String mFilePath;
	private Dnt mDntDocument;
	private ArrayList noteDatas;
	private LoadListener listener;
	private boolean readOnly = true;
	private ArrayList thirdSelectionDatas;

	public DocumentLoadThread(Dnt dntDocument, String filePath, String password, LoadListener listener) {
		super();
		setName(DocumentLoadThread.class.getSimpleName());
		this.mDntDocument = dntDocument;
		this.mFilePath = filePath;
		this.mPassword = password;
		this.readOnly = false;
		this.listener = listener;
	}

	DocumentLoadThread(String filePath, LoadListener listener) {
		super();
		setName(DocumentLoadThread.class.getSimpleName());
		this.mFilePath = filePath;
		this.listener = listener;
	}

	/**
	 * After a finished and uncancelled load, this copies the selection lists into the caller's
	 * lists and returns the note list. Otherwise it returns null and leaves the arguments
	 * untouched. In archive mode the note list is never set, so the result is null there too.
	 */
	public final ArrayList collectResults(ArrayList firstResults, ArrayList secondResults, ArrayList thirdResults) {
		ArrayList results;
		if ((this.finished) && (!this.cancelled)) {
			if (firstResults != null && this.firstSelectionDatas != null) {
				firstResults.addAll(this.firstSelectionDatas);
			}
			if (secondResults != null && this.secondSelectionDatas != null) {
				secondResults.addAll(this.secondSelectionDatas);
			}
			if (thirdResults != null && this.thirdSelectionDatas != null) {
				thirdResults.addAll(this.thirdSelectionDatas);
			}
			results = this.noteDatas;
		} else {
			results = null;
		}
		return results;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	/**
	 * Forwards cancel to whichever document this mode uses. In archive mode before run has created
	 * the ArchiveDocument, only the flag is set, and run checks that flag before loading.
	 */
	public final void cancel() {
		this.cancelled = true;
		DebugLog.logCancel();
		if (this.archiveDocument != null) {
			this.archiveDocument.cancel();
		} else if (this.mDntDocument != null) {
			this.mDntDocument.cancel();
			if (this.dataLoader != null)
				this.dataLoader.cancel();
		}
	}

	@Override
	public final void run() {
		if (this.mDntDocument != null) {
			try {
				DebugLog.logLoad();
				// When open returns false, finished stays false and onLoadFailed is called.
				if (this.mDntDocument.open(this.mFilePath, this.mPassword, this.readOnly)) {
					this.firstSelectionDatas = new ArrayList();
					this.secondSelectionDatas = new ArrayList();
					this.thirdSelectionDatas = new ArrayList();
					
					try {
						this.dataLoader = new OutBoxData();
						this.noteDatas = OutBoxData.loadFromDocument(this.mDntDocument, this.firstSelectionDatas, this.secondSelectionDatas, this.thirdSelectionDatas);
						
						finished = true;
						// The third selection list is not passed to the listener; callers get it
						// through collectResults.
						if (listener != null)
							this.listener.onDataLoaded(this.noteDatas, this.firstSelectionDatas, this.secondSelectionDatas);
					} catch (Exception exception) {
						// Failures after the document opened go to onLoadFailed too.
						exception.printStackTrace();
						if (listener != null)
							listener.onLoadFailed(exception);
					}
				} else if (listener != null) {
					listener.onLoadFailed(new IOException("Cannot Open " + this.mFilePath));
				}
				DebugLog.logLoad();
			} catch (IOException ioException) {
				ioException.printStackTrace();
				if (listener != null){
					listener.onLoadFailed(ioException);
				}
			}
		} else {
			this.archiveDocument = new ArchiveDocument();
			try {
				DebugLog.logLoad();
				// A cancel before this point skips load, but finished is still set below.
				// collectResults returns null anyway because cancelled is true.
				if (!this.cancelled && archiveDocument.load(this.mFilePath)) {
					if (listener != null)
						listener.onDocumentLoaded(this.archiveDocument);
				}
				DebugLog.logLoad();
				// This is set whether or not load returned true.
				finished = true;
			} catch (Exception exception) {
				exception.printStackTrace();
				if (listener != null)
					listener.onLoadFailed(exception);
			}
		}
	}
}
