/*
 * Starts the app from its launch intent and follows MainActivity into MyBoxActivity, then checks
 * MyBox's list rows and its delete, rename, NFC, help menu and row-tick behaviour, plus the app
 * icon. seed inserts a pen, a note and one page, with real page and thumbnail files, before each
 * test. startMyBox, select, rename and clickOk drive the screens. Work that finishes off the main
 * thread is awaited with waitUntil, which idles the main looper and polls for up to 15 seconds.
 * MyBoxDocumentActivityTest reuses waitUntil.
 */
package com.rallavio.android.penhub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.rallavio.android.AppHost;
import com.rallavio.android.R;
import com.rallavio.android.penhub.AppPaths;
import com.rallavio.android.penhub.data.Document2;
import com.rallavio.android.penhub.data.DocumentKind;
import com.rallavio.android.penhub.data.MyBoxCursorData;
import com.rallavio.android.penhub.data.Notebook;
import com.rallavio.android.penhub.data.PageData;
import com.rallavio.android.penhub.database.DocumentDao;
import com.rallavio.android.penhub.database.PageDataAdaptor;
import com.rallavio.android.penhub.database.PenInfoAdaptor;
import com.minobex.document.model.Position;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start through MainActivity into MyBox, and MyBox's delete and rename, its NFC tag,
 * Help menu, row ticks and the app icon.
 */
@RunWith(RobolectricTestRunner.class)
public class MyBoxActivityTest {
	private Application app;
	private int docId;
	private String name;
	/**
	 * The row text MyBox shows for the seeded note: its name plus " (1)" for the one page.
	 */
	private String row;
	private File pageFile;
	private File thumbFile;

	@Before
	public void seed() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppHost.bindServices(app);

		Notebook pen = new Notebook();
		pen.folderName = "ADP601-0001";
		pen.timestamp = 1001L;
		pen.path = "00:11:22:33:44:55";
		// The pen-info row id links the document (through sequence) and the page (through number)
		// to this pen.
		int penId = (int) new PenInfoAdaptor(app).insertPenInfo(pen);
		Document2 doc = new Document2();
		doc.sequence = penId;
		// The database outlives a test in this runner, so each test's note has its own name.
		name = "Meeting " + System.nanoTime();
		row = name + " (1)";
		doc.name = name;
		doc.kind = DocumentKind.Normal;
		docId = (int) new DocumentDao(app).insertDocument(doc);
		doc.id = docId;
		// Page and thumbnail files live under inbox, then pen folder, then document id; the delete
		// test checks that both are gone.
		pageFile = new File(AppPaths.inboxDir + "/ADP601-0001/" + docId + "/1.xds");
		pageFile.getParentFile().mkdirs();
		thumbFile = new File(AppPaths.inboxDir + "/ADP601-0001/" + docId + "/1.png");
		// createNewFile returns false if a file already exists, so this also checks that the paths
		// are fresh.
		assertTrue(pageFile.createNewFile() && thumbFile.createNewFile());
		PageData page = new PageData();
		page.number = penId;
		page.timestamp = 1L;
		page.title = "page-" + name;
		// The subtitle is the Position text of the page timestamp 1.
		page.subtitle = new Position(page.timestamp).toString();
		page.filePath = pageFile.getPath();
		page.thumbPath = thumbFile.getPath();
		// insertPage stores the page against the document whose id was just set.
		new PageDataAdaptor(app).insertPage(page, doc);
	}

	@Test
	public void startShowsMyBoxWithPenAndNote() throws Exception {
		MyBoxActivity box = startMyBox();
		List<String> rows = rows(box);
		assertTrue(rows.toString(), rows.contains("ADP601-0001"));
		assertTrue(rows.toString(), rows.contains(row));
	}

	@Test
	public void deleteRemovesRowAndFiles() throws Exception {
		MyBoxActivity box = startMyBox();
		select(box, row);
		box.findViewById(R.id.buttom_button_01).performClick();
		clickOk();
		// The row disappears only after the delete has finished, so the test waits instead of
		// checking at once.
		waitUntil(() -> !rows(box).contains(row));
		assertNull(new DocumentDao(app).findDocumentById(docId));
		assertFalse(pageFile.exists() || thumbFile.exists());
	}

	@Test
	public void renameChangesTitle() throws Exception {
		MyBoxActivity box = rename("Minutes " + docId);
		waitUntil(() -> rows(box).contains("Minutes " + docId + " (1)"));
		assertEquals("Minutes " + docId, new DocumentDao(app).findDocumentById(docId).name);
	}

	@Test
	public void renameToEmptyName() throws Exception {
		// An empty name is accepted: the activity leaves edit mode and the stored name becomes "".
		MyBoxActivity box = rename("");
		waitUntil(() -> !box.editMode);
		assertEquals("", new DocumentDao(app).findDocumentById(docId).name);
	}

	@Test
	public void nfcTagWithPenAddressAsksToConnect() throws Exception {
		MyBoxActivity box = startMyBox();
		// The tag payload is an address, a CR LF, then a label; only the address part ends up in
		// BaseActivity.deviceAddress.
		NdefRecord record = NdefRecord.createMime("text/plain", "00:11:22:33:44:77\r\nmy pen".getBytes());
		Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { new NdefMessage(record) });
		box.onNewIntent(tag);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:11:22:33:44:77", BaseActivity.deviceAddress);
		// A dialog is shown to ask about connecting to that address.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void helpMenuOpensTheHelpBoard() throws Exception {
		MyBoxActivity box = startMyBox();
		shadowOf(box).clickMenuItem(R.id.menu_go_help);
		shadowOf(Looper.getMainLooper()).idle();
		Intent board = shadowOf(box).getNextStartedActivity();
		assertEquals(BoardActivity.class.getName(), board.getComponent().getClassName());
	}

	@Test
	public void onlyCheckedRowsShowATick() throws Exception {
		MyBoxActivity box = startMyBox();
		select(box, row);
		ListView list = box.listView;
		int position = rows(box).indexOf(row);
		// State drawable 2 is the one shown when the row is unchecked: a checked row shows
		// something else, and unchecking switches to it.
		assertTrue(tick(list, position).getCurrent() != tick(list, position).getStateDrawable(2));
		list.setItemChecked(position, false);
		assertTrue(tick(list, position).getCurrent() == tick(list, position).getStateDrawable(2));
	}

	@Test
	public void iconStandsOutFromTheTitleBar() {
		// The pixel at (24, 24) of the icon must differ from the title bar's background colour.
		int centre = BitmapFactory.decodeResource(app.getResources(), R.drawable.icon).getPixel(24, 24);
		assertTrue(centre != app.getResources().getColor(R.color.penhub_title_bg));
	}

	/**
	 * The list is measured and laid out at 480 by 4000 so its rows exist as children; the child
	 * index is the position minus the first visible position.
	 */
	private static StateListDrawable tick(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		ImageView tick = (ImageView) list.getChildAt(position - list.getFirstVisiblePosition())
				.findViewById(R.id.mybox_row_item_chk);
		return (StateListDrawable) tick.getDrawable();
	}

	/**
	 * Opens MyBox, selects the seeded row and presses button 02. That shows a dialog whose
	 * EditText is pre-filled with the current name. The method replaces the text and presses OK,
	 * and callers wait for the result.
	 */
	private MyBoxActivity rename(String name) throws Exception {
		MyBoxActivity box = startMyBox();
		select(box, row);
		box.findViewById(R.id.buttom_button_02).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText edit = (EditText) shadowOf(dialog).getView();
		assertTrue(edit.getText().toString().contains(this.name));
		edit.setText(name);
		clickOk();
		return box;
	}

	private MyBoxActivity startMyBox() throws Exception {
		// The launch intent is the one the launcher would use, so the start path matches a real
		// start through MainActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		final Intent[] next = new Intent[1];
		// MainActivity starts MyBox only after some work, so the test polls until a started intent
		// appears.
		waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(MyBoxActivity.class.getName(), next[0].getComponent().getClassName());
		MyBoxActivity box = Robolectric.buildActivity(MyBoxActivity.class, next[0]).setup().get();
		// MyBox loads its rows asynchronously; it is ready once noteDatabase is set and the
		// adapter holds a row.
		waitUntil(() -> box.noteDatabase != null && rows(box).size() > 0);
		return box;
	}

	/**
	 * btn_title_right switches MyBox to edit mode; the row is then clicked and also marked
	 * checked, so the list's checked state holds it.
	 */
	private void select(MyBoxActivity box, String row) {
		box.findViewById(R.id.btn_title_right).performClick();
		ListView list = box.listView;
		int position = rows(box).indexOf(row);
		list.performItemClick(list, position, position);
		list.setItemChecked(position, true);
	}

	private void clickOk() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the text of every adapter item, or an empty list while the adapter is still null.
	 */
	private static List<String> rows(MyBoxActivity box) {
		List<String> rows = new ArrayList<String>();
		if (box.adapter != null) {
			for (int i = 0; i < box.adapter.getCount(); i++) {
				rows.add(((MyBoxCursorData) box.adapter.getItem(i)).text);
			}
		}
		return rows;
	}

	/**
	 * Polls the condition until it holds; fails with "timed out" after 15 seconds. Each round
	 * idles the main looper, so posted messages run, and sleeps 20 ms so background threads can
	 * progress.
	 */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
