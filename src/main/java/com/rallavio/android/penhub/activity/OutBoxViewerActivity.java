/*
 * Shows one outbox entry, opened either by its stored index or by a file path passed in the intent
 * extras. onReady resolves the entry and its page list, then posts message 3, whose handler sets
 * the title, creates a DocumentAdapter if needed and moves to a page. Each page change loads its
 * content through a spinner task or an asynchronous load callback, and the pageLoading flag
 * ignores further changes until onLoadFinished or onResume clears it. handleMessage also serves
 * the info dialog (9), closing (10) and the confirmed delete (65). onPause and onPrepare cancel
 * the adapter's loading and drop it.
 */
package com.rallavio.android.penhub.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.rallavio.android.R;
import com.rallavio.android.penhub.AppPaths;
import com.rallavio.android.penhub.DocumentLoadThread;
import com.rallavio.android.penhub.adapter.DocumentAdapter;
import com.rallavio.android.penhub.data.BackgroundImage;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.penhub.data.Notebook;
import com.rallavio.android.penhub.data.OutBoxData;
import com.rallavio.android.penhub.database.OutBoxManager;
import com.rallavio.android.penhub.ui.DocumentViewHelper;
import com.rallavio.android.ui2.BitmapUtils;
import com.minobex.document.Dnt;
import com.minobex.document.Document2;
import com.minobex.document.model.Page;
import com.minobex.util.DateUtils;
import com.minobex.util.ErrorReporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class OutBoxViewerActivity extends BaseViewerActivity{

	/**
	 * A positive index opens the stored row; the path is only used when the index is missing or
	 * not above zero.
	 */
	public static String OUTBOX_DATA_IDX_EXTRA = "EXTRA_VIEWER_OUTBOX_DATA_IDX";  
	public static String OUTBOX_FILE_OPEN_PATH_EXTRA = "EXTRA_VIEWER_OUTBOX_FILE_OPEN_PATH";
	
	Page currentPageModel = null;
	DocumentAdapter adapter = null;
	private OutBoxManager outBoxManager = null;
	protected String title = "";
	/**
	 * Set by onPageChanged; while true, every further page change returns at once.
	 */
	boolean pageLoading = false;
	
	/**
	 * These three lists are filled by collectResults only when an unimported .pba file is opened,
	 * and are then handed to the adapter.
	 */
	private ArrayList<Document2> documents;
	private ArrayList pageInfos;
	private ArrayList pageFlags;
	/**
	 * Holds the document being loaded asynchronously for the current page change.
	 */
	private Dnt pendingDocument;

	@Override
	final protected void onLoadContent() {}

	@Override
	final protected void onLoadData() {}

	@Override
	protected final DocumentInfo getDocumentInfo() {
		return null;
	}

	@Override
	protected final Notebook getDocumentSource() {
		return null;
	}

	@Override
	final protected void backupDocument() {}

	@Override
	final protected void deleteDocument() {
		// Passes 65, the same value that handleMessage treats as the delete step.
		showMessageDialog(getString(R.string.MSG_NOTICE), getString(R.string.MSG_FORMAT_DELETE_PAGE), 65);
	}
	
	@Override
	protected final void initViews() {
		super.initViews();
		
		outBoxManager = new OutBoxManager(this);
		
		setCancelListener(new OutBoxViewerCancelListener(this));
	}

	@Override
	final protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
			// Posted at the end of onReady once the entry and its file are confirmed.
			case 3: 
				setTitleText(title);
				resetPlayControls();
				break;

			case 5:
				// onPause and onPrepare null the adapter, so a render request arriving after them
				// does nothing.
				if (null != adapter) {
					runWithSpinner(true, new OutBoxViewerRenderTask(this));
				}
				break;

			case 9:
				
				// Without a page address or a creation date no info dialog is shown; a timeout
				// task runs instead.
				if (0L == targetId 
						|| null == outBoxData.createdDate) {
					runInThread(new OutBoxViewerTimeoutTask(this));
					break;
				}

				// The note name is the display name of the notebook matched by pen serial,
				// otherwise the raw serial text, and stays empty if that call throws or no page
				// model is set.
				String noteName = "";
				if (currentPageModel != null) {
					Notebook note = penHubManager.findNotebookBySerial(currentPageModel.getPenSerial());
					if (null == note) {
						try {
							noteName = currentPageModel.getPenSerialText();
						} catch (Exception e) {}
					} else {
						noteName = note.getDisplayName();
					}
				}
				
				DocumentInfo info = adapter.getInfo(currentPage);
				
				ArrayList<String> items = new ArrayList<String>();
				items.add(String.format("%s : %s", getString(R.string.MSG_DIALOG_INFO_TITLE_ITEM_01), noteName));
				items.add(String.format("%s : %s", getString(R.string.MSG_DIALOG_INFO_TITLE_ITEM_02), null == outBoxData ? "" : DateUtils.formatDateLocalized(this, outBoxData.createdDate)));
				items.add(String.format("%s : %s", getString(R.string.MSG_DIALOG_INFO_TITLE_ITEM_03), null == info ? outBoxData.fileName : info.getName()));
				
				com.rallavio.android.penhub.data.Page page = null;
				// A page entry is looked up only for a positive target address.
				if (null != info && 0 < targetId) {
					page = info.getPage(targetId);
				}
				
				// The fourth item falls back from the stored page height to the model's virtual
				// page when that is above zero, and then to the unknown text.
				items.add(String.format("%s : %s", getString(R.string.MSG_DIALOG_INFO_TITLE_ITEM_04), null != page ? page.height : (null != currentPageModel && currentPageModel.getVirtualPage() > 0) ? currentPageModel.getVirtualPage() : getString(R.string.MSG_UNKNOWN)));
				
				showListDialog("> "+ getString(R.string.MSG_DIALOG_INFO_TITLE), items.toArray(new String[items.size()]));
						
				break;
			
			case 10:
				runWithProgress("Stop PageLoadThread", new OutBoxViewerCloseTask(this));
				break; 

			case 65:
				if (null != outBoxData) {
					OutBoxManager outboxmanager = new OutBoxManager(this);
					// The file is removed only when its row was deleted; the activity finishes in
					// either case.
					if (outboxmanager.deleteItem(outBoxData.index)) {
						File file = new File(outBoxData.filePath);
						file.delete();
					}
				}
				finish();
				break;
		}
	}
	
	@Override
	final public void onPenSelected(DocumentInfo info, BackgroundImage bi) {
		// Records the current page address as the target, stores the chosen background for the
		// current page and posts 5 to render again.
		if (null != currentPageModel && null != bi) {
			targetId = currentPageModel.getPageAddress();
			adapter.setResult(currentPage, bi);
			postMessage(5);
		}
	}

	@Override
	final public void onFinished() {}

	/**
	 * Ends a page load, so the next page change is taken again.
	 */
	final void onLoadFinished() {
		pageLoading = false;
	}

	/**
	 * Set by onReady or openPage and read by the message handler and page loading.
	 */
	private OutBoxData outBoxData = null;
	private ArrayList<Page> pages = null;
	@Override
	protected final void onReady() {
		// Any Throwable, checked or not, is passed on unchanged through rethrow.
		try {
			super.onReady();

			Bundle extras = getIntent().getExtras();
			int outboxIndex = 0;
			if (extras.containsKey(OUTBOX_DATA_IDX_EXTRA)) {
				outboxIndex = extras.getInt(OUTBOX_DATA_IDX_EXTRA);
			}

			String fileOpenPath = "";
			if (extras.containsKey(OUTBOX_FILE_OPEN_PATH_EXTRA)) {
				fileOpenPath = extras.getString(OUTBOX_FILE_OPEN_PATH_EXTRA);
			}
			
			if (!TextUtils.isEmpty(fileOpenPath) && outboxIndex <= 0) {
				File file = new File(fileOpenPath);
				
				if (!file.exists()) {
					throw new FileNotFoundException();
				}				
				
				// A null result means this file has not been imported yet.
				OutBoxData outbox = penHubManager.findOutBoxData(file.getName());
				if (null == outbox) {
					if (fileOpenPath.endsWith(".pba")) {						
						Dnt dnt = new Dnt();
						
						DocumentLoadThread thread = penHubManager.startLoading(dnt, file.getPath(), AppPaths.cacheDir);
						
						// Blocks until the load ends; if the thread does not report finished, the
						// import is abandoned with an exception.
						thread.join();
						
						if (!thread.isFinished()) {
							throw new Exception("Error : bindData(-1)");
						}
						
						documents = new ArrayList<Document2>();
						pageInfos = new ArrayList();
						pageFlags = new ArrayList();
						
						ArrayList<Page> loaded = thread.collectResults(documents, pageInfos, pageFlags);
						
						// The last argument is true when the load reported any page flags.
						outBoxData = penHubManager.createOutBoxData(fileOpenPath, loaded ,pageFlags.size() > 0);
						pages = loaded;
						
						// The first page is rendered with the first document when one exists and
						// saved as a PNG under the entry's title.
						Bitmap renderedPage = DocumentViewHelper.renderPageFromDocument(this, documents != null && documents.size() > 0 ? documents.get(0) : null, pages.get(0));
						if (null != renderedPage) {
							BitmapUtils.saveBitmapAsPng(renderedPage, outBoxData.getTitle());
							renderedPage.recycle();
						}
					} else {
						// Non-.pba files are imported directly and get one empty Page per stored
						// page count.
						outBoxData = penHubManager.importOutBoxData(fileOpenPath);
						pages = new ArrayList<Page>();
						for (int i = 0; i < outBoxData.count; ++i) {
							pages.add(new Page());
						}
						//  FIXME : 인덱스는 있는데 경로에 해당하는 파일이 없으면 에러.
					}

					title = outBoxData.getBaseName();
					
					// Only a .pba import gives the adapter the loaded pages, documents and page
					// infos.
					if (null == adapter) {
						adapter = new DocumentAdapter(this, outBoxData, pages);
					}
					
					if (fileOpenPath.endsWith(".pba")) {
						adapter.setData(pages, documents, pageInfos);
					}
				} else {
					// A file already received opens from its stored row.
					openPage(outbox.index);
				}
			} else {
				openPage(outboxIndex);
			}
				
			// Both branches must leave an entry whose file exists, or onReady fails before message
			// 3 is posted.
			if (null == outBoxData) {
				throw new Exception("정보를 찾을 수 없습니다.");
			}
					
			File file2 = new File(outBoxData.filePath);
			if (!file2.exists()) {
				throw new Exception();
			}	
			
			postMessage(3);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	/**
	 * Loads the stored row by index and builds one empty Page per page count, so a count of 3
	 * gives three pages; a missing row throws.
	 */
	private void openPage(int outboxIndex) throws Exception {
		outBoxData = outBoxManager.getOutBox(outboxIndex);
		if (outBoxData == null) {
			throw new Exception("[Error] Load OutBox Data");
		}

		title = outBoxData.getBaseName();
		pages = new ArrayList<Page>();
		
		for (int i = 0; i < outBoxData.count; ++i) {
			pages.add(new Page());
		}
	}
	
	@Override
	final protected void onPageChanged(int page) {
		
		if (pageLoading || null == adapter) {
			return;
		}
		pageLoading = true;

		// Shown as a one-based position, so page index 0 of 5 reads "[1/5]".
		setTitleInfo(String.format("[%d/%d]", page + 1, adapter.getCount()));
		
		clearStrokes();

		// Unloaded .pba files load asynchronously, loaded files open from the adapter unless
		// cancelled, and other files are first read again from their path.
		if (outBoxData.filePath.endsWith(".pba") && !adapter.isLoaded()) {
			showSpinner(true);
			pendingDocument = new Dnt();
			penHubManager.loadDocument(pendingDocument, outBoxData.filePath, AppPaths.cacheDir, new OutBoxViewerLoadCallback(this));
		} else if (adapter.isLoaded() && !adapter.isCancelled()) {
			runWithSpinner(true, new OutBoxViewerOpenTask(this));
		} else {
			runWithSpinner(true, new OutBoxViewerReloadTask(this));
		}
	}

	@Override
	public void onBackPressed() {
		ErrorReporter.report();
		
		super.onBackPressed();
	}
	
	/**
	 * The adapter is rebuilt here if onPause or onPrepare dropped it, before the page count is
	 * shown and the next page is set.
	 */
	private synchronized void resetPlayControls() {
		
		if (null == pages) {
			return;
		} 
		
		if (null == adapter) {
			adapter = new DocumentAdapter(this, outBoxData, pages);
		}
		showDialogSafely(pages.size());
		setPage(nextPage, false);
	}
	
	@Override protected void onPause() {
		// Cancelling before dropping the adapter stops its loading from continuing while paused.
		if (null != adapter) {
			adapter.cancelLoading();
			adapter = null;
		}
		super.onPause();
	}
	
	@Override protected void onResume() {
		// Clears a flag that a load interrupted by the pause could have left set, which would
		// otherwise block every page change.
		pageLoading = false;
		super.onResume();
	}
	
	@Override
	final void onPrepare() {
		if (null != adapter) {
			adapter.cancelLoading();
		}
		adapter = null;
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable propagates as is; the
		// RuntimeException return type only lets callers write throw rethrow(t).
		throw (T) thrown;
	}
}
