/*
 * Shows the pages of one MyBox note as a thumbnail grid and lets the user act on a selection of
 * them. onCreate binds the views and starts a load task. onReady reads the note from the intent,
 * fills document, titleText and selectedItems, and posts message 3; refreshList then puts a new
 * adapter over selectedItems on the grid. editMode, the adapter's selection mode, the title and
 * the bottom bar have to change together, as onBackPressed does them: clear the flag, then call
 * setEditMode, then hide the bar.
 */
package com.rallavio.android.penhub.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.rallavio.android.R;
import com.rallavio.android.penhub.adapter.DocumentGridAdapter;
import com.rallavio.android.penhub.data.Document2;
import com.rallavio.android.penhub.data.FileKind;
import com.rallavio.android.penhub.data.MyBoxCursorData;
import com.rallavio.android.penhub.data.PageData;
import com.rallavio.android.penhub.database.PageDataAdaptor;
import com.rallavio.android.ui2.DialogUtils;

import java.util.ArrayList;

/**
 * The pages of one MyBox note (a document, a backup or the temporary pages) as a grid of
 * thumbnails. In edit mode the selected pages can be deleted, saved under a name or shared.
 */
public class MyBoxDocumentActivity extends BaseActivity implements OnItemClickListener {
    /**
     * The MyBoxCursorData of the opened note, put by message 21.
     */
    public static String EXTRA_MYBOX_DOCUMENT_KEY = "EXTRA_MYBOX_DOCUMENT_DATA";

    /**
     * Bound in initViews; refreshList sets its adapter, so it must exist before message 3 arrives.
     */
    GridView gridView = null;

    /**
     * Bottom button bar container View
     */
    private View buttonArea = null;

    /**
     * Grid adapter; its selection is what the buttons act on.
     */
    DocumentGridAdapter adapter = null;

    /**
     * All pages of the note, shown in the grid.
     */
    ArrayList selectedItems = null;

    /**
     * The saved document, or null for the temporary pages.
     */
    Document2 document = null;

    /**
     * The MyBox row that was opened.
     */
    MyBoxCursorData note = null;

    /**
     * Decides what a grid tap does: toggle the page's selection when set, open the page otherwise.
     */
    boolean editMode = false;

    String titleText = "";

    /**
     * The receiver is registered with this filter in onResume and removed in onPause, so it hears
     * broadcasts only between the two.
     */
    IntentFilter filter = new IntentFilter("com.rallavio.android.penhub.activity.PageViewerActivity");

    BroadcastReceiver receiver = new MyBoxDocumentDeleteReceiver(this);

    /**
     * Asks for confirmation before deleting; the dialog's listener does the deleting. With 3 pages
     * selected the plural format is filled with 3; with one page the singular text is used without
     * a count.
     */
    static void runAction(MyBoxDocumentActivity a) {
        if (a.hasSelection()) {
            int count = a.adapter.getSelectedCount();
            String message = count > 1
                    ? String.format(a.getString(R.string.MSG_FORMAT_DELETE_PAGES), count)
                    : a.getString(R.string.MSG_FORMAT_DELETE_PAGE);
            a.showConfirmDialog(a.getString(R.string.MSG_NOTICE), message, new MyBoxDocumentConfirmClickListener(a));
        }
    }

    /**
     * The proposed name is built from document, which is null for the temporary pages, and
     * buildArchiveTitle receives it as is.
     */
    static void runSecondAction(MyBoxDocumentActivity a) {
        if (a.hasSelection()) {
            // Case 34 in handleMessage expects this EditText as msg.obj.
            EditText edit = new EditText(a);
            edit.setText(Document2.buildArchiveTitle(a, a.document));
            edit.requestFocus();
            a.showPopup(edit, a.getString(R.string.MSG_ENTER_NOTE_NAME));
        }
    }

    /**
     * Lists the two share choices; the choice listener acts on the picked item.
     */
    static void runThirdAction(MyBoxDocumentActivity a) {
        if (a.hasSelection()) {
            DialogUtils.showItemsDialog(a, "> " + a.getString(R.string.MSG_DIALOG_SHARE_TITLE), new String[] {
                    a.getString(R.string.MSG_DIALOG_SHARE_ITEM_01),
                    a.getString(R.string.MSG_DIALOG_SHARE_ITEM_02) },
                    new MyBoxDocumentChoiceClickListener(a));
        }
    }

    /**
     * Shows a progress dialog the user can cancel, and runs the export task on a worker thread so
     * the UI thread stays free meanwhile.
     */
    static void backupDocument(MyBoxDocumentActivity a) {
        a.showCancelableProgress(a.getString(R.string.MSG_WAITING), new MyBoxDocumentCancelListener(a));
        a.runInThread(new MyBoxDocumentExportMailTask(a));
    }

    /**
     * Same shape as backupDocument, with a different task and a dismiss listener on the progress
     * dialog.
     */
    static void shareDocument(MyBoxDocumentActivity a) {
        a.showCancelableProgress(a.getString(R.string.MSG_WAITING), new MyBoxDocumentDismissListener(a));
        a.runInThread(new MyBoxDocumentPngMailTask(a));
    }

    static void deleteDocument(MyBoxDocumentActivity a) {
        a.runWithSpinner(false, new MyBoxDocumentRemoveAllTask(a));
    }

    /**
     * The selection is cleared on every switch, so pages picked in one edit session never carry
     * into the next. Entering edit mode labels the right button Done and shows the edit title.
     * Leaving it labels the button Edit and posts a title refresh task in place of the edit title.
     */
    static void setEditMode(MyBoxDocumentActivity a, boolean editMode) {
        if (a.adapter != null) {
            a.adapter.clearSelection();
            a.adapter.setSelectionMode(editMode);
        }
        a.setTitleButton(ViewTitleSide.TitleRight,
                editMode ? a.getString(R.string.MSG_BTN_DONE) : a.getString(R.string.MSG_BTN_EDIT));
        if (editMode) {
            a.setTitleText(a.getString(R.string.MSG_EDIT_PAGE));
        } else {
            a.postRunnable(new MyBoxDocumentRefreshTitleTask2(a));
        }
    }

    /**
     * Showing fades the bar in from transparent over 1000 ms. Hiding clears any fade and sets
     * GONE, which takes the bar out of the layout.
     */
    static void setButtonBarVisible(MyBoxDocumentActivity a, boolean show) {
        if (show) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1000);
            a.buttonArea.setAnimation(anim);
            a.buttonArea.setVisibility(View.VISIBLE);
        } else {
            a.buttonArea.clearAnimation();
            a.buttonArea.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the message and returns false when no page is selected.
     */
    private boolean hasSelection() {
        // A null adapter, before the pages have loaded, counts as no selection, so an action
        // button pressed early only shows the message.
        if (adapter == null || adapter.getSelectedCount() <= 0) {
            DialogUtils.showDialog(this, getString(R.string.MSG_ERROR_NO_SELECTED_PAGE));
            return false;
        }
        return true;
    }

    /**
     * The old adapter is released before the grid drops it. The new one reads selectedItems as it
     * is now, so a reload shows up only after this runs again.
     */
    void refreshList() {
        if (adapter != null) {
            adapter.release();
        }
        adapter = new DocumentGridAdapter(this, selectedItems);
        gridView.setAdapter(adapter);
    }

    @Override
    protected final void initViews() {
        super.initViews();

        setTitleButton(ViewTitleSide.TitleLeft, getString(R.string.MSG_BTN_PRE), View.VISIBLE,
                new MyBoxDocumentCloseClickListener(this));
        setTitleButton(ViewTitleSide.TitleRight, getString(R.string.MSG_BTN_EDIT), View.VISIBLE,
                new MyBoxDocumentSelectionToggleListener(this));

        // ///////////////////////////////////////////////////////////
        // Bottom button bar: Delete, Save, Share
        // ///////////////////////////////////////////////////////////
        this.buttonArea = findViewById(R.id.VIEW_BUTTON_AREA);
        // Stays hidden until edit mode shows it; onBackPressed hides it again when leaving edit
        // mode.
        this.buttonArea.setVisibility(View.GONE);

        Button deleteButton = (Button) findViewById(R.id.buttom_button_01);
        deleteButton.setOnClickListener(new MyBoxDocumentActionClickListener(this));

        Button saveButton = (Button) findViewById(R.id.buttom_button_02);
        saveButton.setOnClickListener(new MyBoxDocumentSecondActionClickListener(this));

        Button shareButton = (Button) findViewById(R.id.buttom_button_03);
        shareButton.setOnClickListener(new MyBoxDocumentThirdActionClickListener(this));

        this.gridView = (GridView) findViewById(R.id.gv_mybox_document);
        this.gridView.setOnItemClickListener(this);
    }

    /**
     * The base handling runs first; the codes not listed here are left to it.
     */
    @Override
    protected final void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            // 목록 초기화
            case 3:
                refreshList();
                break;

            // 목록 다시 읽기
            case 8:
                runWithSpinner(false, new MyBoxDocumentReloadTask(this), false);
                break;

            // 이름 입력 완료
            case 34:
                runWithSpinner(false, new MyBoxDocumentSaveTask(this, (EditText) msg.obj));
                break;
        }
    }

    /**
     * Reads the note from the start intent and its pages from the database. Runs on a worker
     * thread at start, so the views are updated through posted tasks.
     */
    @Override
    protected final void onReady() {
        super.onReady();

        this.note = getIntent().getExtras().getParcelable(EXTRA_MYBOX_DOCUMENT_KEY);
        PageDataAdaptor dao = new PageDataAdaptor(this);

        // note.count is read two ways: as the document to fetch for Document and DocumentBackup,
        // and as the first argument of listPagesByPenWithOrder for TempPages. Any other kind
        // leaves document, titleText and selectedItems as they were, so selectedItems stays null.
        switch (this.note.kind) {
            case Document:
            case DocumentBackup:
                this.document = penHubManager.getDocument(this.note.count);
                this.titleText = this.document.name;
                // Pages come back ordered by the PAGE_ADDRESS64 column, which fixes their order in
                // the grid; the temporary pages use the same order.
                this.selectedItems = dao.listPagesByDocument(this.document.id, null, "PAGE_ADDRESS64");
                break;

            case TempPages:
                this.document = null;
                this.titleText = getString(R.string.MSG_TEMPORARY_NOTE);
                this.selectedItems = dao.listPagesByPenWithOrder(this.note.count, FileKind.Temporary,
                        "PAGE_ADDRESS64");
                break;
        }

        // The title task is posted before message 3, so the title is set before refreshList builds
        // the grid.
        postRunnable(new MyBoxDocumentRefreshTitleTask(this));
        postMessage(3);
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode instead of closing the screen.
        if (this.editMode) {
            this.editMode = false;
            setEditMode(this, this.editMode);
            setButtonBarVisible(this, this.editMode);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mybox_document);

        initViews();

        this.applyActionBarTitle();

        // Loading starts only after initViews, so the views the load updates are already bound.
        runWithSpinner(false, new MyBoxDocumentLoadTask(this));
    }

    @Override
    protected void onDestroy() {
        // Released here as in refreshList; the adapter is still null if loading never reached
        // message 3.
        if (this.adapter != null) {
            this.adapter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode the title shows the running count: with 2 pages selected,
        // MSG_FORMAT_SELECTED_PAGE is filled with 2.
        if (this.editMode) {
            this.adapter.toggleSelection(view, position);
            setTitleText(String.format(getString(R.string.MSG_FORMAT_SELECTED_PAGE),
                    this.adapter.getSelectedCount()));
        } else {
            // Message 18 opens the page in MyBoxViewerActivity: the page id and the note.
            PageData page = (PageData) this.adapter.getItem(position);
            postMessage(18, new Object[] { page.index, this.note });
        }
    }

    @Override
    protected void onPause() {
        try {
            // The catch covers unregistering a receiver that is not currently registered.
            unregisterReceiver(this.receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        registerReceiver(this.receiver, this.filter);
        super.onResume();
    }
}
