/*
 * Shows the pages of one note from the box in a paged viewer, with backup, share, delete and
 * page-info actions. onReady reads a page id and optional cursor data from the intent,
 * loadPageData fills the note record, notebook info, title and ordered page list, and message 3
 * then builds the DocumentItemCache and jumps to nextPage. onPageChanged swaps currentPageData and
 * targetId per page, loading pages that are not cached through sendToPenHub while loadingPage
 * blocks further changes. pageReceiver is registered from initViews and onResume and unregistered
 * in onPause, with receiverRegistered tracking which state it is in.
 */
package com.rallavio.android.penhub.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rallavio.android.R;
import com.rallavio.android.penhub.adapter.DocumentItemCache;
import com.rallavio.android.penhub.data.BackgroundImage;
import com.rallavio.android.penhub.data.Document2;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.penhub.data.DocumentKind;
import com.rallavio.android.penhub.data.FileKind;
import com.rallavio.android.penhub.data.MyBoxCursorData;
import com.rallavio.android.penhub.data.Notebook;
import com.rallavio.android.penhub.data.Page;
import com.rallavio.android.penhub.data.PageData;
import com.rallavio.android.penhub.data.StorageType;
import com.rallavio.android.penhub.database.DocumentDao;
import com.rallavio.android.penhub.database.PageDataAdaptor;
import com.rallavio.android.ui2.DialogUtils;
import com.minobex.util.DateUtils;
import com.minobex.util.ErrorReporter;

import java.util.ArrayList;

public class MyBoxViewerActivity extends BaseViewerActivity {

	/**
	 * Static cache for getOrdinalMap, shared by every instance and built on the first call.
	 */
	private static int[] ordinalMap;
	public static String EXTRA_MYBOX_DATA_KEY = "EXTRA_VIEWER_MYBOX_DATA";
	public static String EXTRA_MYBOX_DATA_INDEX_KEY = "EXTRA_VIEWER_MYBOX_DATA_IDX";
	/**
	 * Title for the title bar and action bar at message 3, set by loadPageData from the note name
	 * or the temporary-note string.
	 */
	private String noteTitle = "";
	Notebook noteInfo = null;
	DocumentInfo noteBook = null;
	Document2 noteRecord = null;
	private MyBoxCursorData cursorData = null;
	DocumentItemCache pageAdapter = null;
	PageData currentPageData = null;
	/**
	 * Pages of the current note in display order; nextPage is the position of the opened page
	 * within this list.
	 */
	ArrayList<PageData> pageList = null;
	ImageButton downloadButton;
	IntentFilter pageFilter = new IntentFilter(
			"com.rallavio.android.penhub.activity.PageViewerActivity");
	BroadcastReceiver pageReceiver = new MyBoxViewerDeleteReceiver(this);
	/**
	 * Lets onPause unregister pageReceiver only when a registration was recorded.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Set while a page that is not cached is fetched, so onPageChanged ignores other page changes
	 * until dismissLoading or onResume clears it.
	 */
	boolean loadingPage = false;

	/**
	 * Registers pageReceiver for the PageViewerActivity action and records that it is registered.
	 */
	private void resetPlayControls() {
		receiverRegistered = true;
		registerReceiver(pageReceiver, pageFilter);
	}

	/*
	 * Lazily builds the lookup table that maps storage types to the case
	 * labels used in the switch below.
	 */
	private static int[] getOrdinalMap() {
		// Example: StorageType.TempPages maps to 4, so loadPageData takes its temporary-note
		// branch; a type with no assignment keeps 0 and matches no case, and a failed assignment
		// leaves its slot at 0.
		int[] map = ordinalMap;
		if (map == null) {
			map = new int[StorageType.values().length];
			try {
				map[StorageType.Document.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[StorageType.DocumentBackup.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[StorageType.None.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[StorageType.OutBoxOld.ordinal()] = 8;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[StorageType.OutBoxRecent30.ordinal()] = 6;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[StorageType.OutBoxRecent7.ordinal()] = 7;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[StorageType.OutBoxToday.ordinal()] = 5;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[StorageType.TempPages.ordinal()] = 4;
			} catch (NoSuchFieldError e) {
			}
			ordinalMap = map;
		}
		return map;
	}

	/**
	 * Any throwable is rethrown unchecked through sneakyThrow, so callers such as onReady and
	 * onNewIntent need not declare checked exceptions.
	 */
	private void loadPageData(MyBoxCursorData cursor, final int pageId) {
		try {
			DocumentDao docDao = new DocumentDao(this);
			PageDataAdaptor dao = new PageDataAdaptor(this);

			if (cursor != null) {
				currentPageData = dao.findPage(pageId);

				// Document and DocumentBackup (2 and 3) load the document whose id is
				// cursorData.count and list its pages by PAGE_ADDRESS64; TempPages (4) lists the
				// temporary pages for cursorData.count; other kinds leave noteRecord and pageList
				// as they were.
				switch (getOrdinalMap()[cursorData.kind.ordinal()]) {
				case 2:
				case 3:
					noteRecord = docDao.findDocumentById(cursorData.count);
					noteBook = penHubManager.findDocumentInfo(
							noteRecord.pageCount, 0L, true);
					noteTitle = noteRecord.name;
					pageList = dao.listPagesByDocument(noteRecord.id, null,
							"PAGE_ADDRESS64");
					break;

				case 4:
					noteTitle = getString(R.string.MSG_TEMPORARY_NOTE);
					pageList = dao.listPagesByPenWithOrder(
							cursorData.count, FileKind.Temporary,
							"PAGE_ADDRESS64");
					break;

				}

			} else {
				currentPageData = dao.findPage(pageId);

				// Without cursor data the page id is the only source, so a missing page ends the
				// load with the not-found message.
				if (currentPageData == null) {
					throw new Exception(
							getString(R.string.MSG_ERROR_NOT_FOUND_PAGE));
				}

				// A positive count is used as the owning document id; zero or less means no
				// document, and the pages are then listed as temporary pages by the page's number.
				if (currentPageData.count > 0) {
					noteRecord = docDao.findDocumentById(currentPageData.count);
				} else {
					noteRecord = null;
				}

				if (noteRecord != null) {
					noteBook = penHubManager.findDocumentInfo(noteRecord.pageCount,
							0L, true);
					pageList = dao.listPagesByDocument(noteRecord.id, null, null);
					noteTitle = noteRecord.name;
				} else {
					noteTitle = getString(R.string.MSG_TEMPORARY_NOTE);
					pageList = dao.listPagesByPenWithOrder(
							currentPageData.number, FileKind.Temporary,
							"PAGE_ADDRESS64");
				}
			}

			// Only documents of kind Normal get backup and share enabled; temporary pages get
			// neither.
			if (noteRecord != null && noteRecord.kind == DocumentKind.Normal) {
				enableBackup();
				enableShare();
			}

			if (currentPageData != null) {
				noteInfo = penHubManager.findNotebookById(currentPageData.number);
			}

			// Linear search by page index, e.g. for indexes 10, 12, 15 and a current index of 12,
			// nextPage becomes 1; with no match nextPage keeps its earlier value.
			int idx = 0;
			for (PageData pg : pageList) {
				if (currentPageData != null && pg.index == currentPageData.index) {
					nextPage = idx;
					break;
				}
				idx++;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	protected final void showShareDialog() {
		// The two share entries are handled by MyBoxViewerOptionClickListener.
		DialogUtils.showItemsDialog(this, "> "
				+ getString(R.string.MSG_DIALOG_SHARE_TITLE), new String[] {
				getString(R.string.MSG_DIALOG_SHARE_ITEM_01),
				getString(R.string.MSG_DIALOG_SHARE_ITEM_02) },
				new MyBoxViewerOptionClickListener(this));
	}

	@Override
	protected final void onLoadContent() {
		// The progress dialog can be cancelled while MyBoxViewerMailTask runs on another thread.
		showCancelableProgress(getString(R.string.MSG_WAITING),
				new MyBoxViewerCancelListener(this));
		runInThread(new MyBoxViewerMailTask(this));
	}

	@Override
	protected final void onLoadData() {
		showCancelableProgress(getString(R.string.MSG_WAITING),
				new MyBoxViewerDialogCancelListener(this));
		runInThread(new MyBoxViewerPngMailTask(this));
	}

	@Override
	protected final DocumentInfo getDocumentInfo() {
		return noteBook;
	}

	@Override
	protected final Notebook getDocumentSource() {
		return noteInfo;
	}

	@Override
	protected final void backupDocument() {
		final EditText editor = new EditText(this);

		// The editor is prefilled with the archive title built from noteRecord.
		editor.setText(Document2.buildArchiveTitle(this, noteRecord));
		editor.requestFocus();

		showPopup(editor,
				getString(R.string.MSG_ENTER_NOTE_NAME));
	}

	@Override
	protected final void deleteDocument() {
		// Code 33 matches the case in handleMessage that runs MyBoxViewerRemoveTask.
		showMessageDialog(
				getString(R.string.MSG_FORMAT_DELETE_PAGE), null,
				33);
	}

	@Override
	protected final void initViews() {
		super.initViews();

		downloadButton = (ImageButton) findViewById(R.id.BTN_DOWNLOAD_IN_VIEWER);
		downloadButton.setOnClickListener(new MyBoxViewerInfoClickListener(
				this));

		// The receiver is registered here as well as in onResume.
		resetPlayControls();
	}

	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 3:
			setTitleText(noteTitle);

			ActionBar actionBar = getActionBar();

			if (actionBar != null) {
				actionBar.setTitle(noteTitle);
				int color = getResources().getColor(R.color.penhub_title_bg);
				actionBar.setBackgroundDrawable(new ColorDrawable(color));
			}

			if (pageList != null) {
				// An existing adapter is reused; reloadPages, onPrepare and onNewIntent set it to
				// null so that this message builds a new one over the current pageList.
				if (pageAdapter == null) {
					pageAdapter = new DocumentItemCache(this, noteBook,
							pageList);
				}

				showDialogSafely(pageList.size());

				// Moves to nextPage, the position found by loadPageData.
				setPage(nextPage, false);
			}

			break;

		case 5:
			// A refresh is only possible once message 3 has built the adapter.
			if (pageAdapter != null) {
				runWithSpinner(true, new MyBoxViewerRefreshTask(this), false);
			}

			break;
		case 9:
			// The info dialog lists notebook name, modified date (or created date when there is
			// none), note name and page height; values that cannot be found show as empty or
			// unknown, and without a target page a timer task is scheduled instead.
			if (0L != targetId && currentPageData.createdDate != null) {
				ArrayList<String> items = new ArrayList<String>();
				items.add(String.format(
						"%s : %s",
						getString(R.string.MSG_DIALOG_INFO_TITLE_ITEM_01),
						noteInfo == null ? "" : noteInfo.getDisplayName()));
				items.add(String.format(
						"%s : %s",
						getString(R.string.MSG_DIALOG_INFO_TITLE_ITEM_02),
						currentPageData == null ? "" : DateUtils.formatDateDefault(currentPageData.modifiedDate != null ? currentPageData.modifiedDate
								: currentPageData.createdDate)));
				items.add(String.format(
						"%s : %s",
						getString(R.string.MSG_DIALOG_INFO_TITLE_ITEM_03),
						noteRecord == null ? getString(R.string.MSG_UNKNOWN)
								: noteRecord.name));

				Page pagex = null;

				// A page is looked up only for a positive targetId.
				if (noteBook != null && targetId > 0L) {
					pagex = noteBook.getPage(targetId);
				}

				items.add(String.format(
						"%s : %s",
						getString(R.string.MSG_DIALOG_INFO_TITLE_ITEM_04),
						pagex == null ? getString(R.string.MSG_UNKNOWN)
								: pagex.height));
				showListDialog("> "
						+ getString(R.string.MSG_DIALOG_INFO_TITLE), items
						.toArray(new String[items.size()]));
			} else {
				scheduleTask(new MyBoxViewerPageTimerTask(this));
			}

			break;

		case 33:
			runWithSpinner(true, new MyBoxViewerRemoveTask(this));
			break;

		case 34:
			final EditText editor = (EditText) msg.obj;

			runWithSpinner(true, new MyBoxViewerBackupTask(this, editor));
			break;

		}
	}

	@Override
	public final void onPenSelected(DocumentInfo target, BackgroundImage bg) {
		// For a temporary page, a dot-maker target commits the page and message 24 carries the
		// committed page's index, or the old index when commit returns null or the target is not a
		// dot maker.
		if (currentPageData != null && FileKind.Temporary == currentPageData.kind) {
			int i = currentPageData.index;

			if (DocumentInfo.isDotMaker(target)) {
				PageData d = penHubManager.commitPage(noteInfo, target,
						targetId);
				if (d != null)
					i = d.index;
			}

			postMessage(24, i);
		} else if (currentPageData != null) {
			PageDataAdaptor adaptor = new PageDataAdaptor(this);
			adaptor.updatePageDocument(currentPageData.index, noteRecord);
			// That update clears the stored preview path; the page in memory follows, so the
			// refresh draws the page with its new background instead of the old preview.
			currentPageData.thumbPath = null;

			if (bg != null) {
				// The new background is set on the adapter item for currentPage, and message 5
				// redraws it.
				pageAdapter.setResult(currentPage, bg);
				postMessage(5);
			}
		}
	}

	@Override
	public final void onFinished() {

	}

	@Override
	protected final void onReady() {
		super.onReady();

		Bundle extras = getIntent().getExtras();

		// getInt returns 0 when the index key is absent.
		final int pageId = extras.getInt(EXTRA_MYBOX_DATA_INDEX_KEY);

		ErrorReporter.logEnter();

		penHubManager.setCurrentPageId(pageId);

		// Cursor data is optional; without it loadPageData works from the page id alone.
		if (extras.containsKey(EXTRA_MYBOX_DATA_KEY)) {
			cursorData = extras.getParcelable(EXTRA_MYBOX_DATA_KEY);
		}

		loadPageData(cursorData, pageId);

		// Posted only after loading, so message 3 builds the views from the loaded note.
		postMessage(3);

	}

	@Override
	protected final void onPageChanged(int currentPage) {
		if (!loadingPage) {
			loadingPage = true;

			setTitleInfo(pageAdapter.getPageLabel(currentPage));

			// A cached page is shown at once and the guard is cleared here; otherwise a spinner
			// shows and the guard stays set while sendToPenHub fetches the file.
			if (pageAdapter.hasItemList(currentPage)) {
				currentPageData = (PageData) pageAdapter
						.getDocumentItem(currentPage);
				targetId = currentPageData.timestamp;
				postMessage(5);
				loadingPage = false;
			} else {
				showSpinner(true);

				currentPageData = (PageData) pageAdapter
						.getDocumentItem(currentPage);
				targetId = currentPageData.timestamp;
				sendToPenHub(currentPageData.filePath,
						new MyBoxViewerPageLoadCallback(this, currentPage));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 49 dismisses the progress dialog before base handling.
		if (49 == requestCode) {
			dismissProgress();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		int pageId = extras.getInt(EXTRA_MYBOX_DATA_INDEX_KEY);

		ErrorReporter.logExit();

		penHubManager.setCurrentPageId(pageId);

		// Reloads only when a page is already shown, passing null cursor data so that the page's
		// own document decides the list; the old adapter is released so message 3 builds a new
		// one, and on failure the activity finishes.
		if (currentPageData != null) {
			try {
				loadPageData(null, pageId);

				if (pageAdapter != null) {
					pageAdapter.release();
				}

				pageAdapter = null;

				postMessage(3);
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}

			super.onNewIntent(intent);
		}
	}

	@Override
	protected void onPause() {
		stopPlayback();

		// IllegalArgumentException from unregistering is caught and printed.
		try {
			if (receiverRegistered) {
				unregisterReceiver(pageReceiver);
				receiverRegistered = false;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Clears a guard that could stay set if a page fetch was cut off by a pause.
		loadingPage = false;

		// Registration on resume happens only when isScreenOn() is true.
		if (isScreenOn()) {
			resetPlayControls();
		}

		super.onResume();
	}

	/**
	 * Clears the guard onPageChanged sets while a page that is not cached yet is loading.
	 */
	static void dismissLoading(MyBoxViewerActivity a) {
		a.loadingPage = false;
	}

	/**
	 * Reads the page list again for the note of the given page id.
	 */
	static void removePage(MyBoxViewerActivity a, int pageId) {
		a.loadPageData(null, pageId);
	}

	/**
	 * Drops the adapter so the next message 3 builds it over the new page list.
	 */
	static void reloadPages(MyBoxViewerActivity a) {
		a.pageAdapter = null;
	}

	@Override
	final void onPrepare() {
		// Clears the adapter's caches and drops it, so the next message 3 builds a new one.
		if (pageAdapter != null) {
			pageAdapter.clearCaches();
		}
		pageAdapter = null;
	}

	/*
	 * Rethrows any throwable, checked ones included, without declaring it.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}

}
