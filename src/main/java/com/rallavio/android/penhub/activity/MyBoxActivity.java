/*
 * Shows the saved documents as a multi-choice list and switches between a browse mode and an edit
 * mode. In browse mode a tap opens the item; in edit mode taps check items and a bottom bar offers
 * delete and archive. Lifecycle callbacks and button handlers post numbered messages to
 * handleMessage, which runs helper runnables under a spinner. onReady fills notes, either from the
 * launching intent's extras or by loading them, and derives hasDocuments from the item kinds, so
 * refreshList, updateTitle and onItemLongClick depend on it. onPause drops the list and adapter
 * and unregisters the broadcast receiver; onResume registers it again and posts a reload. NFC
 * intents supply a note name taken from the first NDEF record.
 */
package com.rallavio.android.penhub.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.rallavio.android.DOTnoteService;
import com.rallavio.android.R;
import com.rallavio.android.penhub.adapter.MyBoxAdapter;
import com.rallavio.android.penhub.data.MyBoxCursorData;
import com.rallavio.android.penhub.data.Document2;
import com.rallavio.android.penhub.database.DocumentDao;
import com.rallavio.android.ui2.DialogUtils;

import java.util.ArrayList;

public class MyBoxActivity extends BaseActivity implements OnItemClickListener,
        OnItemLongClickListener {
    /**
     * Key under which onReady reads a parcelable note list from the launching intent's extras.
     */
    public static String EXTRA_NOTES = "MYBOX_DATA";

    public static int sortMode = 1;

    public static int filterMode = 1;

    /**
     * ListView
     */
    ListView listView = null;

    /**
     * Bottom button bar container View
     */
    private View buttonArea = null;

    /**
     * Delete button
     */
    private Button deleteButton = null;

    /**
     * Archive button
     */
    private Button archiveButton = null;

    /**
     * List Adapter
     */
    MyBoxAdapter adapter = null;

    /**
     * MyBox cursor 원본
     */
    ArrayList notes;

    /**
     * Number of checked items in edit mode whose kind is not Document; it is reset to zero
     * whenever the button bar is shown, and any positive value disables archive.
     */
    private int selectedCount = 0;

    /**
     * 현재 Edit 모드인지 여부
     */
    boolean editMode = false;

    /**
     * 저장함에 문서가 1개라도 있는지 여부
     */
    boolean hasDocuments = false;

    /**
     * Holds the first line of the first NDEF record payload from the last NFC intent handled by
     * onNewIntent.
     */
    String scannedNoteName;

    /**
     * When true, onReady always loads items afresh and does not post message 3.
     */
    boolean needsReload = false;

    /**
     * Created in initData; showRenameDialog uses it to look up a document by the selected item's
     * count field.
     */
    DocumentDao noteDatabase = null;

    /**
     * Action filter used when onResume registers the receiver.
     */
    IntentFilter filter = new IntentFilter("com.rallavio.android.penhub.activity.MyBoxActivity");

    /**
     * Registered in onResume and unregistered in onPause, so it is active only while the screen is
     * in the foreground.
     */
    BroadcastReceiver receiver = new MyBoxMessageReceiver(this);

    /**
     * Walks the ids from getCheckItemIds and unchecks each one, using the id cast to int as the
     * list position.
     */
    void clearSelection() {
        if (listView != null) {
            for (long i : listView.getCheckItemIds()) {
                listView.setItemChecked((int) i, false);
            }
        }
    }

    // 선택한 노트의 삭제 확인 메시지를 띄움
    void confirmDelete() {
        if (hasSelection(getString(R.string.MSG_ERROR_NO_SELECTED_NOTE))) {
            // With more than one checked item the count is formatted into the plural text, so
            // three checked notes give the plural message with 3; a single item uses the fixed
            // singular text.
            String message = listView.getCheckItemIds().length > 1
                    ? String.format(getString(R.string.MSG_FORMAT_DELETE_NOTES),
                    listView.getCheckItemIds().length)
                    : getString(R.string.MSG_FORMAT_DELETE_NOTE);
            // Code 33 is the value handleMessage treats as a confirmed delete.
            showMessageDialog(getString(R.string.MSG_NOTICE), message, 33);
        }
    }

    /**
     * With no documents, the right title button is hidden and the library title is shown whatever
     * showDone says; otherwise the adapter's select mode, button label and title all follow
     * showDone.
     */
    void updateTitle(boolean showDone) {
        if (!hasDocuments) {
            setTitleButton(ViewTitleSide.TitleRight, View.INVISIBLE);
            setTitleText(getString(R.string.VIEW_TITLE_LIBRARY));
        } else {
            adapter.setSelectMode(showDone);
            setTitleButton(ViewTitleSide.TitleRight,
                    showDone ? getString(R.string.MSG_BTN_DONE) : getString(R.string.MSG_BTN_EDIT));
            setTitleText(showDone ? getString(R.string.MSG_EDIT_NOTE) : getString(
                    R.string.VIEW_TITLE_LIBRARY));
        }
    }

    // 선택한 노트의 이름 입력 창을 띄움
    void showRenameDialog() {
        if (hasSelection(getString(R.string.MSG_ERROR_NO_SELECTED_NOTE))) {
            // The first checked id serves as the adapter index, and that item's count field is
            // passed as the document id for the lookup.
            MyBoxCursorData item = (MyBoxCursorData) adapter.getItem((int) listView.getCheckItemIds()[0]);
            String name = Document2.buildArchiveTitle(this, noteDatabase.findDocumentById(item.count));
            EditText edit = new EditText(this);
            edit.setText(name);
            edit.requestFocus();
            // handleMessage case 34 reads the first checked item again and expects the EditText in
            // msg.obj, so the selection must not change while this popup is open.
            showPopup(edit, getString(R.string.MSG_ENTER_NOTE_NAME));
        }
    }

    /**
     * Showing resets selectedCount, enables both buttons and fades the bar in from alpha 0 to 1
     * over 1000 ms; hiding disables the buttons, stops the fade and removes the bar from the
     * layout with GONE.
     */
    void setButtonBarVisible(boolean show) {
        if (show) {
            selectedCount = 0;
            deleteButton.setEnabled(true);
            archiveButton.setEnabled(true);

            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1000);
            buttonArea.setAnimation(anim);
            buttonArea.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setEnabled(false);
            archiveButton.setEnabled(false);
            buttonArea.clearAnimation();
            buttonArea.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the text before the first CRLF, for example "Note A\r\nmore" gives "Note A"; text
     * with no CRLF comes back whole, and a null note throws inside the try, so null is returned.
     */
    private static String firstLine(String note) {
        String sName = null;
        try {
            sName = note.split("\r\n")[0];
        } catch (Exception e) {
        }
        return (sName);
    }

    /**
     * Shows the given message in a dialog and returns false when nothing is checked; callers
     * proceed only on true.
     */
    final boolean hasSelection(String message) {
        if (listView.getCheckItemIds().length <= 0) {
            DialogUtils.showDialog(this, message);
            return false;
        } else {
            return true;
        }
    }

    void initData() {
        noteDatabase = new DocumentDao(this);
    }

    /**
     * Replaces the adapter with a new one over the current notes list. The right title button is
     * made visible only when hasDocuments is true and is never hidden here. Exceptions are logged
     * and not rethrown.
     */
    void refreshList() {
        try {
            if (hasDocuments) {
                setTitleButton(ViewTitleSide.TitleRight, View.VISIBLE);
            }
            adapter = new MyBoxAdapter(this, notes);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MyBoxActivity", "[ADP601][ERROR] refreshList() - Exception.4444 --> " + e.getMessage());
        }
    }

    @Override
    protected final void initViews() {
        super.initViews();

        // ///////////////////////////////////////////////////////////
        // Bottom button bar
        // ///////////////////////////////////////////////////////////
        this.buttonArea = findViewById(R.id.VIEW_BUTTON_AREA);
        // The bar stays hidden until edit mode is entered through setButtonBarVisible.
        this.buttonArea.setVisibility(View.GONE);

        // Delete Button Setup
        deleteButton = (Button) findViewById(R.id.buttom_button_01);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setText(R.string.MSG_BTN_DELETE);
        deleteButton.setOnClickListener(new MyBoxFirstClickListener(this));

        // Archive Button Setup
        archiveButton = (Button) findViewById(R.id.buttom_button_02);
        archiveButton.setVisibility(View.VISIBLE);
        archiveButton.setText(R.string.MSG_BTN_ARCHIVE);
        archiveButton.setOnClickListener(new MyBoxSecondClickListener(this));

        setTitleText(getString(R.string.VIEW_TITLE_LIBRARY));
        setTitleButton(ViewTitleSide.TitleRight, getString(R.string.MSG_BTN_EDIT), -1, new MyBoxToggleClickListener(this));

        // ///////////////////////////////////////////////////////////
        // Main ListView for MyBox Activity
        // ///////////////////////////////////////////////////////////
        this.listView = (ListView) findViewById(R.id.lv_my_box);
        this.listView.setOnItemClickListener(this);
        this.listView.setItemsCanFocus(false);
        // Multiple choice lets each tap toggle a check, which onItemClick then reads through
        // getCheckedItemPositions and getCheckItemIds.
        this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        this.listView.setOnItemLongClickListener(this);
    }

    @Override
    protected final void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Codes 4 and 8 run the same reload task. Codes not listed here are handled only by the
        // superclass call above.
        switch (msg.what) {
            // 목록 초기화
            case 3:
                runWithSpinner(false, new MyBoxRefreshRunnable(this), false);
                break;

            // 목록 다시 읽기
            case 4:
            case 8:
                runWithSpinner(false, new MyBoxReloadTask(this), false);
                break;

            // 삭제 확인됨
            case 33:
                runWithSpinner(false, new MyBoxQueryRunnable(this));
                break;

            // 이름 입력 완료
            case 34:
                // Expects at least one checked item; the rename uses the first checked id as the
                // adapter index, the same way showRenameDialog chose the item.
                long[] selectedNotes = this.listView.getCheckItemIds();
                MyBoxCursorData newItem = (MyBoxCursorData) this.adapter.getItem((int) selectedNotes[0]);

                EditText edit2 = (EditText) msg.obj;
                runWithSpinner(false, new MyBoxRenameTask(this, newItem, edit2));
                break;
        }
    }

    @Override
    protected final void onReady() {
        super.onReady();

        // The source of notes is chosen in this order: a forced reload, then a list passed in the
        // extras, then a fresh load.
        try {
            if (needsReload) {
                if (notes != null)
                    notes.clear();

                this.notes = MyBoxCursorData.loadItems(this);
            } else {
                Bundle bundle = getIntent().getExtras();

                if (bundle != null) {
                    String prev = bundle.getString(BaseActivity.EXTRA_LANGUAGE_COUNTRY);

                    // A list passed in the extras is reused only when the language/country value
                    // stored with it equals the current country code; after a locale change the
                    // items are loaded again so their text matches.
                    if (getCountryCode().equals(prev)) {
                        this.notes = bundle.getParcelableArrayList(EXTRA_NOTES);
                    } else {
                        this.notes = MyBoxCursorData.loadItems(this);
                    }
                } else {
                    this.notes = MyBoxCursorData.loadItems(this);
                }

                // A null list is turned into an exception so that the catch block below handles
                // it.
                if (this.notes == null)
                    throw new Exception("Empty Data");
            }
        } catch (Throwable t) {
            // On failure, hasDocuments is recomputed from whatever notes holds before the original
            // throwable is rethrown unchanged. If notes is null, the method returns quietly
            // instead.
            this.hasDocuments = false;
            // 목록이 없으면 오류를 무시함
            if (notes == null)
                return;
            // 문서가 1개라도 있으면 성공..
            for (Object n : this.notes) {
                MyBoxCursorData data = (MyBoxCursorData) n;

                switch (data.kind) {
                    case Document:
                    case DocumentBackup:
                    case TempPages:
                    case OutBoxToday:
                    case OutBoxRecent30:
                    case OutBoxRecent7:
                    case OutBoxOld:
                        this.hasDocuments = true;
                }
            }
            throw rethrow(t);
        }

        // hasDocuments becomes true when at least one item has one of the seven listed kinds;
        // items of other kinds do not count.
        this.hasDocuments = false;
        // 문서가 1개라도 있으면 성공..
        if (notes != null)
            for (Object n : this.notes) {
                MyBoxCursorData data = (MyBoxCursorData) n;

                switch (data.kind) {
                    case Document:
                    case DocumentBackup:
                    case TempPages:
                    case OutBoxToday:
                    case OutBoxRecent30:
                    case OutBoxRecent7:
                    case OutBoxOld:
                        this.hasDocuments = true;
                }
            }

        // Message 3 is posted only when the list came from extras or a normal load, not on the
        // forced-reload path.
        if (!needsReload && notes != null)
            this.postMessage(3);
    }

    @Override
    public void onBackPressed() {
        // While in edit mode, Back only leaves edit mode and clears the checks; the activity
        // closes on the next press.
        if (this.editMode) {
            this.editMode = !this.editMode;
            clearSelection();
            updateTitle(this.editMode);
            setButtonBarVisible(this.editMode);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mybox);

        // On SDK versions below 11 a confirm dialog with a finish listener is shown, but the rest
        // of onCreate still runs.
        if (Build.VERSION.SDK_INT < 11) {
            Log.d("MyBoxActivity", "[ADP601][Do] Check restore database file");
            DialogUtils.showConfirm(this, getString(R.string.TITLE_ERROR), getString(R.string.MSG_OS_VERSION_ERROR), new MyBoxFinishDialogListener(this));
        }

        initViews();

        this.applyActionBarTitle();

        runWithSpinner(false, new MyBoxInitRunnable(this));

        // Auto-connect is turned on only when the pen connection inherited from the base class
        // reports it.
        if (penConnection.isAutoConnect()) {
            enableAutoConnect();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.default_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (this.listView != null)
            this.listView.setAdapter(null);

        // DOTnoteService is stopped whenever this activity is destroyed.
        Intent intent = new Intent(this, DOTnoteService.class);
        stopService(intent);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position indexes notes directly. An item whose checked flag is false is
        // unchecked again and ignored in both modes.
        MyBoxCursorData data = (MyBoxCursorData) this.notes.get(position);
        if (!data.checked) {
            listView.setItemChecked(position, false);
            return;
        }

        // 다중 선택 상태, 바인딩 선택
        if (this.editMode) {
            // 문서 이외 항목의 선택 개수를 셈
            switch (data.kind) {
                // Document items are left out of this count. Each tap on the other kinds adds 1 if
                // the row is now checked and subtracts 1 if not: checking a backup and then a temp
                // item gives 2, and unchecking one gives 1.
                case DocumentBackup:
                case TempPages:
                case OutBoxToday:
                case OutBoxRecent30:
                case OutBoxRecent7:
                case OutBoxOld:
                    SparseBooleanArray array = listView.getCheckedItemPositions();
                    selectedCount += (array.get(position)) ? 1 : -1;
                    break;
            }

            int itemCount = listView.getCheckItemIds().length;

            setTitleText(String.format(getString(R.string.MSG_FORMAT_SELECTED_NOTE), itemCount));
            Log.d("MyBoxActivity", "[YYYY] set title is ----------> " + String.format(getString(R.string.MSG_FORMAT_SELECTED_NOTE), itemCount));

            // Archive stays enabled only with at most one checked item, none of it a non-Document
            // kind. One Document checked keeps it on; two items, or a single TempPages item
            // (selectedCount 1), turn it off.
            if ((itemCount > 1) || (selectedCount > 0)) {
                archiveButton.setEnabled(false);
            } else {
                archiveButton.setEnabled(true);
            }
        } else {
            // Scroll된 List에서 Clear Toggle을 수행함
            clearSelection();
            switch (data.kind) {
                case Document:
                case DocumentBackup:
                case TempPages:// 저장함 문서 열기
                    postMessage(21, data);
                    break;

                case OutBoxToday:
                case OutBoxRecent30:
                case OutBoxRecent7:
                case OutBoxOld:
                    postMessage(22, data);
                    break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
        // Long click is ignored when no documents exist.
        boolean conShowLongClick = false;

        // 저장함 문서가 없을 때, Long-Click Event가 발생되지 않아야 함
        if (!this.hasDocuments)
            return conShowLongClick;

        // Each long click toggles edit mode and refreshes the title and button bar; the return
        // value is true only when the toggle has just left edit mode.
        this.editMode = !this.editMode;
        clearSelection();
        updateTitle(this.editMode);
        setButtonBarVisible(this.editMode);

        DialogUtils.vibrate2(this);

        // false면 종료처리되므로 반대의 값을 줌
        return !this.editMode;
    }

    @Override
    public boolean onMenuItemSelected(int msgId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_do_edit:
                // Performs the same toggle as a long click, but without the hasDocuments check.
                this.editMode = !this.editMode;
                clearSelection();
                updateTitle(this.editMode);
                setButtonBarVisible(this.editMode);
                break;

            case R.id.menu_do_connect:
                requestConnect();
                break;

            case R.id.menu_do_disconnect:
                requestDisconnect();
                break;

            case R.id.menu_go_preference:
                postMessage(19);
                break;

            case R.id.menu_go_help:
                postMessage(20);
                break;
        }

        return super.onMenuItemSelected(msgId, item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the NDEF_DISCOVERED action reaches the inner branch. When the extras carry no
        // messages, a placeholder message with one record of unknown type and empty fields is
        // built so that msgs[0] exists.
        if ("android.nfc.action.NDEF_DISCOVERED".equals(intent.getAction())) {
            NdefMessage[] msgs = null;
            String action = intent.getAction();
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
                Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                if (rawMsgs != null) {
                    msgs = new NdefMessage[rawMsgs.length];
                    for (int i = 0; i < rawMsgs.length; i++) {
                        msgs[i] = (NdefMessage) rawMsgs[i];
                    }
                } else {
                    byte[] empty = new byte[0];
                    NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
                    NdefMessage msg = new NdefMessage(new NdefRecord[] {
                        record
                    });
                    msgs = new NdefMessage[] {
                        msg
                    };
                }
            } else {
                Log.d("MyBoxActivity", "Unknown intent.");
            }
            Log.d("NFC", "BT_ADDR : " + msgs[0]);
            NdefMessage message = msgs[0];
            // The payload bytes are decoded with the platform default charset, and only the first
            // line is kept as the scanned note name.
            this.scannedNoteName = MyBoxActivity.firstLine(new String(message.getRecords()[0].getPayload()));
            // The name is posted with code 117 only while the stream controller is not connected.
            if (!streamController.isConnected())
                this.postMessage(117, this.scannedNoteName);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen resets edit mode and releases the list and adapter; they are rebuilt
        // through the reload posted in onResume.
        this.editMode = false;

        if (this.notes != null)
            this.notes.clear();
        this.notes = null;

        if (adapter != null)
            adapter.clear();
        adapter = null;

        // 화면 변경시 Receiver를 해제 함
        if (this.receiver != null) {
            try {
                // IllegalArgumentException is thrown when the receiver is not currently
                // registered; here it is only logged.
                unregisterReceiver(this.receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e("MyBoxActivity", "[ADP601][ERROR] onPause() - Exception.3333 --> " + e.getMessage());
            }
        }

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated again before each display, so items are never
        // duplicated.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.default_menu, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // The reload is posted only when isScreenOn() is true. The receiver is registered either
        // way.
        if (isScreenOn()) {
            // Message 8 triggers the same reload task as message 4.
            postMessage(8);
        }

        // 화면 변경시 Receiver를 등록 함
        registerReceiver(this.receiver, this.filter);
        super.onResume();
        // Whenever the stream is connected and its notification is not showing, each resume opens
        // StreamingViewerActivity.
        if (this.streamController != null) {
            if (this.streamController.isConnected()) {
                if (!this.streamController.isNotificationShown()) {
                    Intent intent = new Intent(this, StreamingViewerActivity.class);
                    this.startActivity(intent);
                }
            }
        }
    }

    // 검사 예외를 선언 없이 그대로 다시 던짐
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing at runtime and the original throwable, checked or
        // not, propagates. The RuntimeException return type only lets callers write throw
        // rethrow(t) so the compiler sees the path end.
        throw (T) thrown;
    }
}
