/*
 * Lists outbox items for one period (today, last 7 days, last 30 days or older), chosen by the
 * StorageType in the intent's cursor data, with a multi-select edit mode for deleting items.
 * onReady maps that type to a title and OutBoxPeriod and posts message 3, which releases the
 * adapter and reloads it with OutBoxLoadTask2; onCreate also starts OutBoxLoadTask. A long press
 * toggles editMode, which clears the checks, switches the adapter's check mode, title button and
 * title, and fades the delete bar in or out. Back leaves edit mode before closing, and a confirmed
 * delete arrives as message 65, which runs OutBoxDeleteTask.
 */
package com.rallavio.android.penhub.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.rallavio.android.R;
import com.rallavio.android.penhub.adapter.OutboxAdapter;
import com.rallavio.android.penhub.data.MyBoxCursorData;
import com.rallavio.android.penhub.data.OutBoxData;
import com.rallavio.android.penhub.data.StorageType;
import com.rallavio.android.penhub.database.OutBoxPeriod;
import com.rallavio.android.ui2.DialogUtils;

import java.util.ArrayList;

public class OutBoxActivity extends BaseActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Static cache for getOrdinalMap, built on the first call.
	 */
	private static int[] ordinalMap;
	public static String EXTRA_OUTBOX_DATA_KEY = "OUTBOX_DATA";
	/**
	 * Set in onReady from the cursor kind; stays null for kinds outside cases 5 to 8.
	 */
	OutBoxPeriod periodType;
	ListView listView = null;
	private View buttonArea = null;
	private Button deleteButton = null;
	/**
	 * Title restored when edit mode ends.
	 */
	String periodTitle = "";
	MyBoxCursorData cursorData = null;
	/**
	 * OutBoxData items indexed by list position in onItemClick; onPause sets it to null outside
	 * edit mode, which makes onResume reload.
	 */
	ArrayList itemList = null;

	OutboxAdapter outBoxAdapter = null;

	boolean editMode = false;

	/**
	 * The number of checked ids picks the text: none gives an error dialog, one gives the
	 * single-page text, and more fill the plural format, e.g. 3 checked becomes that format with
	 * 3; the dialog carries code 65.
	 */
	final void confirmDelete() {
		if (listView.getCheckItemIds().length <= 0) {
			DialogUtils.showDialog(this,
					getString(R.string.MSG_ERROR_NO_SELECTED_PAGE));
		} else {
			String message = listView.getCheckItemIds().length > 1
					? String.format(getString(R.string.MSG_FORMAT_DELETE_PAGES),
							listView.getCheckItemIds().length)
					: getString(R.string.MSG_FORMAT_DELETE_PAGE);
			showMessageDialog(getString(R.string.MSG_NOTICE), message, 65);
		}
	}

	/**
	 * Switches the adapter's check mode, the right title button between Done and Edit, and the
	 * title between the edit text and periodTitle.
	 */
	final void setStreamReceiverEnabled(boolean enabled) {
		outBoxAdapter.setCheckMode(enabled);

		setTitleButton(
				ViewTitleSide.TitleRight,
				enabled ? getString(R.string.MSG_BTN_DONE)
						: getString(R.string.MSG_BTN_EDIT));

		setTitleText(enabled ? getString(R.string.MSG_EDIT_PAGE) : periodTitle);
	}

	/**
	 * The delete button is enabled with the bar, which fades over 1000 ms, from 0 to 1 alpha when
	 * shown and from 1 to 0 before GONE when hidden.
	 */
	final void setButtonAreaVisible(boolean visible) {
		deleteButton.setEnabled(visible);

		if (visible) {
			AlphaAnimation anim = new AlphaAnimation(0.0F, 1.0F);
			anim.setDuration(1000L);
			buttonArea.setAnimation(anim);
			buttonArea.setVisibility(View.VISIBLE);
		} else {
			AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
			anim.setDuration(1000L);
			buttonArea.setAnimation(anim);
			buttonArea.setVisibility(View.GONE);
		}
	}

	final void showDeviceList() {
		if (outBoxAdapter != null) {
			// The old adapter is released before OutBoxLoadTask2 loads a new one under a spinner.
			outBoxAdapter.release();
		}
		runWithSpinner(false, new OutBoxLoadTask2(this));
	}

	/**
	 * Unchecks every checked row, using each checked id as the row position.
	 */
	final void getTitleSlotIndexes() {
		if (listView != null)

			for (long position : listView.getCheckItemIds()) {
				listView.setItemChecked(((int) position), false);
			}
	}

	@Override
	protected final void initViews() {
		super.initViews();

		buttonArea = findViewById(R.id.VIEW_BUTTON_AREA);
		buttonArea.setVisibility(View.GONE);

		deleteButton = (Button) findViewById(R.id.buttom_button_02);
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setText(R.string.MSG_BTN_DELETE);
		deleteButton.setOnClickListener(new OutBoxRefreshClickListener(this));

		setTitleButton(ViewTitleSide.TitleLeft, getString(R.string.MSG_BTN_PRE), 0,
				new OutBoxCloseClickListener(this));

		setTitleButton(ViewTitleSide.TitleRight, getString(R.string.MSG_BTN_EDIT), 0,
				new OutBoxToggleClickListener(this));

		listView = (ListView) findViewById(R.id.lv_out_box);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setItemsCanFocus(false);
		// Multiple choice mode supplies the checked ids used for deletion and the selected-count
		// title.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 3:
			showDeviceList();
			break;

		case 65:
			runWithSpinner(false, new OutBoxDeleteTask(this));
			break;
		}
	}

	@Override
	protected final void onReady() {
		super.onReady();

		try {
			cursorData = getIntent().getExtras().getParcelable(
					EXTRA_OUTBOX_DATA_KEY);
			// The exception message is shown in an alert whose action runs OutBoxFinishTask.
			if (cursorData == null) {
				throw new Exception("잘못된 데이터 입니다.");
			}
			// OutBoxToday maps to 5, OutBoxRecent30 to 6, OutBoxRecent7 to 7 and OutBoxOld to 8;
			// any other kind matches no case, leaving the title empty and periodType null.
			switch (getOrdinalMap()[cursorData.kind.ordinal()]) {
			case 5:
				periodTitle = getString(R.string.VIEW_TITLE_RECEIVED_NOTE_TODAY);
				periodType = OutBoxPeriod.Today;
				break;
			case 6:
				periodTitle = getString(R.string.VIEW_TITLE_RECEIVED_NOTE_LAST_30);
				periodType = OutBoxPeriod.LastAMonth;
				break;
			case 7:
				periodTitle = getString(R.string.VIEW_TITLE_RECEIVED_NOTE_LAST_7);
				periodType = OutBoxPeriod.LastAWeek;
				break;
			case 8:
				periodTitle = getString(R.string.VIEW_TITLE_RECEIVED_NOTE_OLDER);
				periodType = OutBoxPeriod.Old;
			}
			// A non-null list here keeps onResume from starting a second load.
			itemList = new ArrayList();

			postMessage(3);
		} catch (Exception e) {
			DialogUtils.showAlert(this, e.getMessage(),
					new OutBoxFinishTask(this));
		}
	}

	@Override
	public void onBackPressed() {
		// In edit mode Back only leaves edit mode, unchecking rows and hiding the delete bar.
		if (editMode) {
			editMode = !editMode;

			getTitleSlotIndexes();
			setStreamReceiverEnabled(editMode);
			setButtonAreaVisible(editMode);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outbox_list);
		initViews();
		runWithSpinner(false, new OutBoxLoadTask(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.default_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		OutBoxData dat = ((OutBoxData) itemList.get(position));

		// In edit mode a click only updates the title with the checked count; otherwise checks are
		// cleared and message 23 carries the item's index.
		if (editMode) {
			int cnt = listView.getCheckItemIds().length;
			setTitleText(String.format(
					getString(R.string.MSG_FORMAT_SELECTED_PAGE), cnt));
		} else {
			getTitleSlotIndexes();

			postMessage(23, dat.index);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		editMode = !editMode;

		getTitleSlotIndexes();
		setStreamReceiverEnabled(editMode);
		setButtonAreaVisible(editMode);

		DialogUtils.vibrate2(this);

		// Returns true only when the press left edit mode.
		return !editMode;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_go_preference:
			// The preference item posts message 19 and the connect item posts 116.
			postMessage(19);
			break;
		case R.id.menu_do_connect:
			postMessage(116);
			break;

		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onPause() {
		if (outBoxAdapter == null) {
			super.onPause();
		} else {
			// Outside edit mode the adapter and list are dropped so onResume reloads them; in edit
			// mode loading is only paused, so the selection survives.
			if (!editMode) {
				outBoxAdapter.release();
				outBoxAdapter = null;

				itemList = null;

				listView.setAdapter(null);
			} else {
				outBoxAdapter.pauseLoading();
			}

			super.onPause();

		}
	}

	@Override
	protected void onResume() {
		// A reload happens only when cursor data exists, no list is held and edit mode is off,
		// which is the state onPause leaves outside edit mode.
		if (cursorData == null || itemList != null || editMode) {
			if (outBoxAdapter != null) {
				outBoxAdapter.resumeLoading();
			}

		} else {
			showDeviceList();
		}

		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle (0) turns the adapter's thumbnail flag off and redraws the rows; touch scrolling
		// (1) and flinging (2) turn it on.
		switch (scrollState) {
		case 0:
			outBoxAdapter.setThumbnailsEnabled(false);
			outBoxAdapter.notifyDataSetChanged();
			break;
		case 1:
			outBoxAdapter.setThumbnailsEnabled(true);
			break;
		case 2:
			outBoxAdapter.setThumbnailsEnabled(true);
			break;
		}
	}

	/*
	 * Lazily builds the lookup table that maps storage types to the case
	 * labels used in onReady().
	 */
	private static int[] getOrdinalMap() {
		// Same table as in the viewer activity: for example, OutBoxRecent7 maps to 7, and a type
		// with no assignment keeps 0.
		int map[] = ordinalMap;
		if (map != null) {
			return map;
		}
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
		return ordinalMap = map;
	}

}
