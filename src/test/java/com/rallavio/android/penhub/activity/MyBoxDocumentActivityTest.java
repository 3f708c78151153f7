/*
 * Tests MyBoxDocumentActivity, the page grid of one note. Before each test, seed registers
 * document info and saves two pages at ADDRESSES through DocumentManager. Tests open the note by
 * posting MyBox's message 21 for its row, then use edit mode to delete, save or share selected
 * pages. Work done off the main thread is awaited with MyBoxActivityTest.waitUntil. Sharing is
 * checked on the send intent inside the chooser, and a shared .pba is reopened with Dnt into a
 * temporary folder.
 */
package com.rallavio.android.penhub.activity;

import static com.rallavio.android.penhub.activity.MyBoxActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.minobex.document.Dnt;
import com.minobex.document.model.Page;
import com.minobex.document.model.Position;
import com.minobex.document.model.Stroke2;
import com.minobex.document.model.StrokeSession;
import com.rallavio.android.AppHost;
import com.rallavio.android.R;
import com.rallavio.android.penhub.DocumentManager;
import com.rallavio.android.penhub.data.Document2;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.penhub.data.DocumentKind;
import com.rallavio.android.penhub.data.FileKind;
import com.rallavio.android.penhub.data.ItemState;
import com.rallavio.android.penhub.data.MyBoxCursorData;
import com.rallavio.android.penhub.data.PageData;
import com.rallavio.android.penhub.database.DocumentDao;
import com.rallavio.android.penhub.database.PageDataAdaptor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * A note's pages, opened from MyBox's message 21, and the edit-mode Delete, Save and Share.
 */
@RunWith(RobolectricTestRunner.class)
public class MyBoxDocumentActivityTest {
	/**
	 * The two page addresses: each seeded page is saved at one of them, and the document info's
	 * times, category and keywords are built from them.
	 */
	private static final long[] ADDRESSES = { 0x0000001000030001L, 0x0000001000030002L };

	/**
	 * Holds the folder a shared .pba is opened into.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private PageData[] pages = new PageData[2];
	private int docId;
	private int penId;

	@Before
	public void seed() {
		app = RuntimeEnvironment.getApplication();
		AppHost.bindServices(app);
		// The SD card the app keeps its files on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DocumentManager manager = DocumentManager.getInstance(app);
		// The view size is set on DocumentManager before any page is saved.
		manager.setViewSize(300, 425);
		// The printed note the pages belong to, as the download registers it.
		DocumentInfo info = new DocumentInfo();
		info.title = "Meeting";
		info.fileName = "Meeting.sym";
		info.subject = "guid-meeting";
		info.creator = "DOTnote";
		info.language = "1.2.3.4";
		info.state = ItemState.Use;
		info.pageWidth = 600;
		info.pageHeight = 850;
		info.dpi = 300;
		// Category and keywords hold the two addresses as Position text, and saveDocumentInfo keys
		// the info by the first address; pages at these addresses are filed under "Meeting".
		info.createdTime = ADDRESSES[0];
		info.modifiedTime = ADDRESSES[1];
		info.category = new Position(ADDRESSES[0]).toString();
		info.keywords = new Position(ADDRESSES[1]).toString();
		assertNotNull(manager.saveDocumentInfo(info, ADDRESSES[0]));
		for (int i = 0; i < pages.length; i++) {
			Page page = new Page();
			// Both pages share one pen serial; the stroke's second x is 300 on page 0 and 400 on
			// page 1, so their ink differs.
			page.setPenSerial((1L << 32) + 1001L);
			page.setPageAddress(ADDRESSES[i]);
			StrokeSession session = new StrokeSession();
			Stroke2 stroke = new Stroke2();
			stroke.addSample((short) 100, (short) 100, (short) 60, 5000L);
			stroke.addSample((short) (300 + 100 * i), (short) 400, (short) 60, 5100L);
			session.addStroke(stroke);
			page.addStrokeList(session);
			// savePage returns the stored PageData, or null, which the assertion rejects.
			pages[i] = manager.savePage(app, page);
			assertNotNull(pages[i]);
		}
		// The page row's count field is used as the note's document id, which the delete tests
		// then look up with findDocumentById.
		docId = new PageDataAdaptor(app).findPage(pages[0].index).count;
		// The page's number is the pen id, which the save test passes to listDocuments.
		penId = pages[0].number;
	}

	@Test
	public void gridShowsThePagesAndTapOpensViewer() throws Exception {
		MyBoxDocumentActivity note = open();
		assertEquals(2, note.adapter.getCount());
		for (int i = 0; i < pages.length; i++) {
			// Grid cells follow the saved order, page 0 then page 1.
			assertEquals(pages[i].index, ((PageData) note.adapter.getItem(i)).index);
		}
		note.gridView.performItemClick(cell(note, 1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent viewer = shadowOf(note).getNextStartedActivity();
		assertEquals(MyBoxViewerActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer receives the tapped page's index under EXTRA_MYBOX_DATA_INDEX_KEY.
		assertEquals(pages[1].index, viewer.getIntExtra(MyBoxViewerActivity.EXTRA_MYBOX_DATA_INDEX_KEY, -1));
	}

	@Test
	public void deleteRemovesThePageRowAndFile() throws Exception {
		MyBoxDocumentActivity note = open();
		select(note, 0);
		note.findViewById(R.id.buttom_button_01).performClick();
		clickOk();
		waitUntil(() -> note.adapter.getCount() == 1 && !note.editMode);
		assertNull(new PageDataAdaptor(app).findPage(pages[0].index));
		assertFalse(new File(pages[0].filePath).exists());
		// Removing one of two pages deletes that page's row and file but keeps the note.
		assertNotNull(new DocumentDao(app).findDocumentById(docId));
	}

	@Test
	public void deletingEveryPageRemovesTheNote() throws Exception {
		MyBoxDocumentActivity note = open();
		select(note, 0, 1);
		note.findViewById(R.id.buttom_button_01).performClick();
		clickOk();
		// With no pages left, the note row is deleted and the activity finishes itself.
		waitUntil(note::isFinishing);
		assertNull(new DocumentDao(app).findDocumentById(docId));
		assertFalse(new File(pages[1].filePath).exists());
	}

	@Test
	public void saveNamesTheTemporaryPagesAsANote() throws Exception {
		Stroke2 stroke = new Stroke2();
		stroke.addSample((short) 100, (short) 100, (short) 60, 5000L);
		// No saved document info covers this address, so the page is stored as Temporary and
		// listed in the row "Temporary note (1)".
		PageData temporary = saveTemporaryPage(0x0000002000030001L, stroke);
		assertEquals(FileKind.Temporary, new PageDataAdaptor(app).findPage(temporary.index).kind);
		MyBoxDocumentActivity note = open("Temporary note (1)");
		select(note, 0);
		note.findViewById(R.id.buttom_button_02).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Minutes");
		// Saving under a name creates a Normal document for the pen, moves the page to Normal with
		// its file still present, and returns to MyBox.
		clickOk();
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(note).getNextStartedActivity()) != null);
		assertEquals(MyBoxActivity.class.getName(), next[0].getComponent().getClassName());
		Document2 saved = null;
		for (Object d : new DocumentDao(app).listDocuments(penId, null)) {
			if ("Minutes".equals(((Document2) d).name)) {
				saved = (Document2) d;
			}
		}
		assertNotNull(saved);
		assertEquals(DocumentKind.Normal, saved.kind);
		PageData moved = new PageDataAdaptor(app).findPage(temporary.index);
		assertEquals(FileKind.Normal, moved.kind);
		assertTrue(new File(moved.filePath).exists());
	}

	@Test
	public void shareAsPbaGivesAFileDntOpensWithThePages() throws Exception {
		// Share list item 0 produces a single ACTION_SEND with a .pba file.
		Intent send = share(0);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String path = ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
		assertTrue(path, path.endsWith(".pba"));
		Dnt dnt = new Dnt();
		// Opening the file with Dnt shows one section with both pages, in order, at their original
		// addresses.
		assertTrue(dnt.open(path, folder.newFolder("open").getPath(), true));
		assertEquals(2, dnt.getSection(0).getPageCount());
		for (int i = 0; i < pages.length; i++) {
			assertEquals(ADDRESSES[i], dnt.getSection(0).getPageAt(i).getPageAddress());
		}
	}

	@Test
	public void shareAsPngGivesOnePngAPage() throws Exception {
		// Share list item 1 produces ACTION_SEND_MULTIPLE with one non-empty PNG per page.
		Intent send = share(1);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		for (Uri uri : uris) {
			assertTrue(uri.getPath(), uri.getPath().endsWith(".png") && new File(uri.getPath()).length() > 0);
		}
	}

	/**
	 * A note saved from temporary pages has no document information, so sharing it as a
	 * .pba shows the failure and closes the progress.
	 */
	@Test
	public void shareAsPbaWithoutDocumentInfoShowsTheFailure() throws Exception {
		// A temporary page is first saved as the note "Undocumented", which has no document info,
		// and then shared as .pba.
		saveTemporaryPage(0x0000002000030002L, new Stroke2());
		MyBoxDocumentActivity temporary = open("Temporary note (1)");
		select(temporary, 0);
		temporary.findViewById(R.id.buttom_button_02).performClick();
		((EditText) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView()).setText("Undocumented");
		clickOk();
		waitUntil(() -> shadowOf(temporary).getNextStartedActivity() != null);
		MyBoxDocumentActivity note = open("Undocumented (1)");
		select(note, 0);
		note.findViewById(R.id.buttom_button_03).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String failed = note.getString(R.string.MSG_APP_BACKUP_ERROR_01);
		// The progress is dialog 3; Robolectric's removeDialog only forgets it.
		waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()) && shadowOf(note).getDialogById(3) == null);
		// No chooser was started, so nothing was shared.
		assertNull(shadowOf(note).getNextStartedActivity());
	}

	/** A page's preview that cannot be read as an image is made again for its thumbnail. */
	@Test
	public void damagedPreviewIsMadeAgainForTheThumbnail() throws Exception {
		// The preview sits next to the page file with .png in place of .xds; three bytes make it
		// unreadable as an image.
		File preview = new File(pages[0].filePath.replace(".xds", ".png"));
		Files.write(preview.toPath(), new byte[] { 1, 2, 3 });
		// As on a device, bytes that are no image decode to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// createThumbnail still returns a bitmap, rebuilt from the page.
		assertNotNull(pages[0].createThumbnail(app));
	}

	/**
	 * Selects both pages, presses Share and picks the given list item. The method waits for the
	 * chooser and returns the intent it wraps under EXTRA_INTENT.
	 */
	private Intent share(int item) throws Exception {
		MyBoxDocumentActivity note = open();
		select(note, 0, 1);
		note.findViewById(R.id.buttom_button_03).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent[] chooser = new Intent[1];
		waitUntil(() -> (chooser[0] = shadowOf(note).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * Posts MyBox's message 21 for the note's row and starts the activity it asks for.
	 */
	/** A page whose address no stored document info covers is kept as a temporary page. */
	private PageData saveTemporaryPage(long address, Stroke2 stroke) {
		// Uses the seeded pages' pen serial, so a note saved from this page is listed under penId.
		Page page = new Page();
		page.setPenSerial((1L << 32) + 1001L);
		page.setPageAddress(address);
		StrokeSession session = new StrokeSession();
		session.addStroke(stroke);
		page.addStrokeList(session);
		return DocumentManager.getInstance(app).savePage(app, page);
	}

	private MyBoxDocumentActivity open() throws Exception {
		// "Meeting (2)" is the seeded note: its title plus its two pages.
		return open("Meeting (2)");
	}

	private MyBoxDocumentActivity open(String rowText) throws Exception {
		MyBoxCursorData row = null;
		// If several rows carry the same text, the last one wins.
		for (Object item : MyBoxCursorData.loadItems(app)) {
			if (rowText.equals(((MyBoxCursorData) item).text)) {
				row = (MyBoxCursorData) item;
			}
		}
		assertNotNull(row);
		// MyBox is only created, not resumed; it serves to post message 21, which starts the
		// note's activity.
		MyBoxActivity box = Robolectric.buildActivity(MyBoxActivity.class).create().get();
		box.postMessage(21, row);
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(box).getNextStartedActivity();
		assertEquals(MyBoxDocumentActivity.class.getName(), intent.getComponent().getClassName());
		MyBoxDocumentActivity note = Robolectric.buildActivity(MyBoxDocumentActivity.class, intent).setup().get();
		// The grid loads asynchronously, so the method returns only once the adapter holds at
		// least one page.
		waitUntil(() -> note.adapter != null && note.adapter.getCount() > 0);
		return note;
	}

	/**
	 * Enters edit mode, then taps each given position once to select it.
	 */
	private static void select(MyBoxDocumentActivity note, int... positions) {
		note.findViewById(R.id.btn_title_right).performClick();
		for (int position : positions) {
			note.gridView.performItemClick(cell(note, position), position, position);
		}
	}

	private static View cell(MyBoxDocumentActivity note, int position) {
		GridView grid = note.gridView;
		// Uses the laid-out child when the grid has one, otherwise a fresh view from the adapter,
		// so clicks work before layout.
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		return cell != null ? cell : note.adapter.getView(position, null, grid);
	}

	private static void clickOk() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		// Idles so the OK handler's posted work runs.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
