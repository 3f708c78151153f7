/*
 * Tests that received pen files reach OutBoxViewerActivity and show their pages, run under
 * Robolectric. openFromMyBox walks the MyBox path: the received-notes header's load button, then
 * the file-open dialog, then OK. It then builds the viewer from the intent that MyBoxActivity
 * started. Other tests open the viewer straight from an outbox row index or a file path. Pages
 * load off the main thread, so every check first polls with waitUntil until the adapter holds page
 * 0's items and pageLoading is false. setUp registers MyBoxViewerActivityTest.SURFACE as lifecycle
 * callbacks, and tearDown removes them again.
 */
package com.rallavio.android.penhub.activity;

import static com.rallavio.android.penhub.activity.MyBoxActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rallavio.android.AppHost;
import com.rallavio.android.R;
import com.rallavio.android.dialog.FileListView;
import com.rallavio.android.penhub.AppPaths;
import com.rallavio.android.penhub.DocumentManager;
import com.rallavio.android.penhub.data.MyBoxCursorData;
import com.rallavio.android.penhub.data.OutBoxData;
import com.rallavio.android.penhub.database.OutBoxManager;
import com.rallavio.android.penhub.ui.AudioPlayer;
import com.rallavio.android.penhub.ui.PenStrokeSurfaceView;
import com.rallavio.android.penhub.ui.RenderMode;
import com.minobex.archive.ZipArchiver;
import com.minobex.document.Dnt;
import com.minobex.document.Document2;
import com.minobex.document.loader.DocumentInfo;
import com.minobex.document.model.Page;
import com.minobex.document.model.Stroke2;
import com.minobex.document.model.StrokeSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A pen file chosen through MyBox's load button lands in OutBox and shows its pages; the
 * viewer of a received file flips pages and deletes it (message 65).
 */
@RunWith(RobolectricTestRunner.class)
public class OutBoxViewerActivityTest {
	private Application app;
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own nanoTime tag for
	 * its folder and file names.
	 */
	private final String tag = "r" + System.nanoTime();
	/**
	 * Test files go in this folder at the external storage root, and the file-open dialog later
	 * opens it by its name, the tag.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory(), tag);


	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppHost.bindServices(app);
		// Without a mounted state, code that checks external storage would find none during the
		// test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.registerActivityLifecycleCallbacks(MyBoxViewerActivityTest.SURFACE);
	}

	@After
	public void tearDown() {
		app.unregisterActivityLifecycleCallbacks(MyBoxViewerActivityTest.SURFACE);
	}

	@Test
	public void tgcOpenedFromStorageLandsInOutBox() throws Exception {
		// The counts asserted below come from what writeTgc stores: two pages, one item on page 0,
		// two on page 1, and target 100.
		OutBoxActivityTest.writeTgc(new File(folder, tag + ".tgc"));
		OutBoxViewerActivity viewer = openFromMyBox(tag + ".tgc");
		waitUntil(() -> viewer.adapter != null && viewer.adapter.hasItemList(0) && !viewer.pageLoading);
		assertEquals(2, viewer.adapter.getCount());
		assertEquals(1, viewer.adapter.getItemList(0).size());
		assertEquals(100L, viewer.targetId);
		// Message 9 opens an info dialog, whose title is the info string with "> " in front and
		// which lists four items.
		viewer.postMessage(9);
		String info = "> " + viewer.getString(R.string.MSG_DIALOG_INFO_TITLE);
		waitUntil(() -> info.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertEquals(4, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		// Each page's items load on their own, so page 1 needs its own wait before its list is
		// read.
		viewer.setPage(1, false);
		waitUntil(() -> viewer.adapter.hasItemList(1));
		assertEquals(2, viewer.adapter.getItemList(1).size());
	}

	@Test
	public void pbaOpenedFromStorageLandsInOutBox() throws Exception {
		writePba(new File(folder, tag + ".pba"));
		OutBoxViewerActivity viewer = openFromMyBox(tag + ".pba");
		waitUntil(() -> viewer.adapter != null && viewer.adapter.hasItemList(0) && !viewer.pageLoading);
		assertEquals(2, viewer.adapter.getCount());
		// targetId follows the page shown: first writePba's first page address (base + 1), then
		// after setPage(1) its second (base + 2).
		assertEquals(0x0000001000030001L, viewer.targetId);
		assertEquals(1, viewer.adapter.getItemList(0).size());
		viewer.setPage(1, false);
		waitUntil(() -> viewer.targetId == 0x0000001000030002L);
	}

	@Test
	public void deleteRemovesRowAndFile() throws Exception {
		// The row is made directly rather than through MyBox, and the viewer is opened by the
		// row's index extra.
		OutBoxData row = OutBoxActivityTest.insert(app, tag + ".tgc", 0);
		Intent open = new Intent(app, OutBoxViewerActivity.class)
				.putExtra(OutBoxViewerActivity.OUTBOX_DATA_IDX_EXTRA, row.index);
		OutBoxViewerActivity viewer = Robolectric.buildActivity(OutBoxViewerActivity.class, open).setup().get();
		waitUntil(() -> viewer.adapter != null && viewer.adapter.hasItemList(0) && !viewer.pageLoading);
		// Delete asks for confirmation; only after OK are the row, the file and the activity
		// expected to be gone.
		shadowOf(viewer).clickMenuItem(R.id.menu_do_delete);
		OutBoxActivityTest.clickOk();
		assertNull(new OutBoxManager(app).getOutBox(row.index));
		assertFalse(new File(row.filePath).exists());
		assertTrue(viewer.isFinishing());
	}

	/**
	 * A received .pba without pages, or one whose DocumentInfo.xml has no file info, closes the
	 * viewer instead of loading on.
	 */
	@Test
	public void pbaThatCannotLoadClosesTheViewer() throws Exception {
		// Each index picks one DocumentInfo.xml body and is also part of the .pba name, so the two
		// rounds make two separate files and rows.
		String[] infos = { "<DOTFileInfo version=\"3.0\">\r\n</DOTFileInfo>\r\n", "<DOTnote/>\r\n" };
		for (int i = 0; i < infos.length; i++) {
			// The same DocumentInfo.xml in the test folder is overwritten each round before it is
			// zipped.
			File info = new File(folder, "DocumentInfo.xml");
			info.getParentFile().mkdirs();
			Files.write(info.toPath(), infos[i].getBytes("UTF-8"));
			File file = new File(AppPaths.outboxDir, tag + i + ".pba");
			file.getParentFile().mkdirs();
			// The archive holds only DocumentInfo.xml, with no page files at all.
			ZipArchiver archiver = new ZipArchiver();
			archiver.createArchive(file.getPath());
			assertTrue(archiver.addFile(info, ""));
			OutBoxData row = new OutBoxData();
			row.fileName = file.getName();
			row.filePath = file.getPath();
			// count is set to 1 even though the archive carries no page, so the row itself looks
			// normal.
			row.count = 1;
			row.index = (int) new OutBoxManager(app).insertItem(row);
			Intent open = new Intent(app, OutBoxViewerActivity.class)
					.putExtra(OutBoxViewerActivity.OUTBOX_DATA_IDX_EXTRA, row.index);
			OutBoxViewerActivity viewer = Robolectric.buildActivity(OutBoxViewerActivity.class, open).setup().get();
			// The only pass condition is that the viewer finishes on its own; waitUntil keeps
			// polling until it does.
			waitUntil(viewer::isFinishing);
		}
	}

	/** Message 3 while a new .pba loads never sees its pages without their outbox row. */
	@Test
	public void resizeWhileAPbaLoadsWaitsForItsRow() throws Exception {
		writePba(new File(folder, tag + ".pba"));
		Intent open = new Intent(app, OutBoxViewerActivity.class)
				.putExtra(OutBoxViewerActivity.OUTBOX_FILE_OPEN_PATH_EXTRA, new File(folder, tag + ".pba").getPath());
		OutBoxViewerActivity viewer;
		// createOutBoxData waits for this lock, so the load stops right before the row is made.
		synchronized (DocumentManager.getInstance(app)) {
			// The test thread holds the DocumentManager lock, so the viewer's load thread blocks
			// once it reaches createOutBoxData.
			viewer = Robolectric.buildActivity(OutBoxViewerActivity.class, open).setup().get();
			// The load counts as parked when some thread's top frame is createOutBoxData; the
			// length check skips threads with an empty stack.
			waitUntil(() -> Thread.getAllStackTraces().values().stream()
					.anyMatch(stack -> stack.length > 0 && stack[0].getMethodName().equals("createOutBoxData")));
			// Message 3 is handled on the main looper while the lock is still held, that is,
			// before the outbox row exists.
			viewer.postMessage(3);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Leaving the synchronized block lets the load go on; both pages must then still show.
		waitUntil(() -> viewer.adapter != null && viewer.adapter.hasItemList(0) && !viewer.pageLoading);
		assertEquals(2, viewer.adapter.getCount());
	}

	/** A tap on a stroke of a received .pba whose DocumentInfo.xml holds audio plays from it. */
	@Test
	public void tapOnAStrokeWithAudioPlaysIt() throws Exception {
		File pba = new File(folder, tag + ".pba");
		writePba(pba);
		// writePba leaves the saved content in a folder named after the file plus ".DIR", and this
		// test edits that folder.
		Path dir = Paths.get(pba.getPath() + ".DIR");
		Path xml = dir.resolve("DocumentInfo.xml");
		// replace acts on every "</DOTStroke>", so each stroke gets an AudioInfo naming a.wma on
		// the first page, spanning 4000 to 6000 with a 2000 play time.
		Files.write(xml, new String(Files.readAllBytes(xml), "UTF-8").replace("</DOTStroke>", "<PlayInfo><AudioInfo"
				+ " audioid=\"1\" audiofilename=\"a.wma\" pageaddress64=\"" + 0x0000001000030001L + "\" audiostarttime=\"4000\" pagestarttime=\"4000\""
				+ " pageendtime=\"6000\" playtime=\"2000\" totalplaytime=\"2000\" brokenlink=\"N\"/></PlayInfo></DOTStroke>").getBytes("UTF-8"));
		// The asset is saved under the name the AudioInfo gives, a.wma.
		Files.copy(app.getAssets().open("audio/sample.wma"), dir.resolve("a.wma"));
		// The .pba is rewritten as a zip of every regular file under the .DIR folder, with entry
		// names relative to that folder.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pba)); Stream<Path> files = Files.walk(dir)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				zip.putNextEntry(new ZipEntry(dir.relativize(file).toString()));
				Files.copy(file, zip);
			}
		}
		// Robolectric's MediaPlayer reads no file: it plays what it is told a source holds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Intent open = new Intent(app, OutBoxViewerActivity.class)
				.putExtra(OutBoxViewerActivity.OUTBOX_FILE_OPEN_PATH_EXTRA, pba.getPath());
		OutBoxViewerActivity viewer = Robolectric.buildActivity(OutBoxViewerActivity.class, open).setup().get();
		waitUntil(() -> viewer.adapter != null && viewer.adapter.hasItemList(0) && !viewer.pageLoading);
		// One frame of the view's render thread lays the strokes out.
		Method frame = PenStrokeSurfaceView.class.getDeclaredMethod("renderFrame", PenStrokeSurfaceView.class,
				Canvas.class, RenderMode.class, boolean.class);
		frame.setAccessible(true);
		frame.invoke(null, viewer.strokeView, new Canvas(Bitmap.createBitmap(480, 680, Bitmap.Config.ARGB_8888)),
				RenderMode.ReDrawing, false);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point (160, 200), 50 ms apart, make a tap; idling 500 ms
		// runs any delayed main-thread work it posts.
		viewer.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 200, 0));
		viewer.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 160, 200, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The static AudioPlayer state is polled first; then the viewer's own player and the play
		// bar are checked.
		waitUntil(AudioPlayer::isPlaying);
		assertTrue(viewer.player.isPlaying());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.VIEWER_BOTTOM_PLAY).getVisibility());
		// Closing the player keeps playback from running on after the test.
		viewer.player.close(false);
	}

	/**
	 * Received-notes header's load button, then the folder and the file in the file-open dialog,
	 * then OK; the viewer the intent names is started.
	 */
	private OutBoxViewerActivity openFromMyBox(String name) throws Exception {
		MyBoxActivity box = Robolectric.buildActivity(MyBoxActivity.class).setup().get();
		// header returns -1 until the adapter exists and lists the received-notes header row.
		waitUntil(() -> header(box) >= 0);
		// getView builds the header row view so its load button can be clicked; idling the looper
		// then shows the file-open dialog.
		box.adapter.getView(header(box), null, box.listView).findViewById(R.id.btn_load_outbox).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		FileListView files = (FileListView) dialog.findViewById(R.id.dialog_file_open_list);
		// The first click opens the tag folder and the second picks the file; click throws if
		// either name is not listed.
		click(files, tag);
		click(files, name);
		OutBoxActivityTest.clickOk();
		// MyBox only records the start, so the test builds the viewer itself from that intent.
		Intent next = shadowOf(box).getNextStartedActivity();
		assertEquals(OutBoxViewerActivity.class.getName(), next.getComponent().getClassName());
		OutBoxViewerActivity viewer = Robolectric.buildActivity(OutBoxViewerActivity.class, next).setup().get();
		// Opening copies the file into AppPaths.outboxDir and adds a row under the same name, so
		// the test waits for the row and then checks the copy.
		waitUntil(() -> new OutBoxManager(app).findByName(name) != null);
		assertTrue(new File(AppPaths.outboxDir, name).exists());
		return viewer;
	}

	private static int header(MyBoxActivity box) {
		// The null check on the adapter makes the search return -1 before the list is set up.
		for (int i = 0; box.adapter != null && i < box.adapter.getCount(); i++) {
			if (box.getString(R.string.VIEW_LIBRARY_RECEIVE_NOTE_HEADER)
					.equals(((MyBoxCursorData) box.adapter.getItem(i)).text)) {
				return i;
			}
		}
		return -1;
	}

	private static void click(FileListView files, String name) {
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			// Each row view is built from the adapter to read its text, and the first exact match
			// is clicked with position and id both i.
			View row = files.getAdapter().getView(i, null, files);
			if (name.equals(((TextView) row.findViewById(R.id.dialog_file_open_item_text)).getText().toString())) {
				files.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Two pages in one section, saved the way DntTest saves them. */
	private static void writePba(File file) throws Exception {
		// One section holds both pages, with addresses base + 1 and base + 2 and virtual pages 1
		// and 2. Each page has one stroke of two samples, (100,100) then (300,400), at pen times
		// 5000 and 5100.
		Document2 section = new Document2();
		DocumentInfo info = new DocumentInfo();
		info.setMargins(600, 850, 1, 300);
		info.setNames("1.0", "note", "notebook");
		info.setAddresses(0x0000001000030001L, 0x0000001000030002L, 0x0000001000030001L, 1, 2);
		section.addDocumentInfo(info);
		for (int i = 1; i <= 2; i++) {
			Page page = new Page();
			page.setPageAddress(0x0000001000030000L + i);
			page.setVirtualPage(i);
			// Adding a long to a String writes its decimal digits, so each page file is named
			// "<decimal address>.xds".
			page.setFileName((0x0000001000030000L + i) + ".xds");
			StrokeSession session = new StrokeSession();
			Stroke2 stroke = new Stroke2();
			stroke.addSample((short) 100, (short) 100, (short) 60, 5000L);
			stroke.addSample((short) 300, (short) 400, (short) 60, 5100L);
			session.addStroke(stroke);
			page.addStrokeList(session);
			section.addPage(page);
		}
		// Page addresses are sorted before the pen serial is set and the section goes into the
		// Dnt.
		section.sortPageAddresses();
		section.setPenSerial("AAA-AAA-AAB-AB");
		Dnt dnt = new Dnt();
		dnt.addSection(section);
		file.getParentFile().mkdirs();
		// saveToDir's result is asserted, so a failed save stops the test here.
		assertTrue(dnt.saveToDir(file.getPath()));
	}
}
