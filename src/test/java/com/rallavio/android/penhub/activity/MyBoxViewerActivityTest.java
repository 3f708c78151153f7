/*
 * Robolectric tests of the MyBox page viewer. Each test seeds a two-page note through
 * DocumentManager, opens the viewer the way the note's page grid does, then drives it with keys,
 * touches, menu items and dialog buttons. The SURFACE callback gives the viewer's stroke surface a
 * 480x680 size right after onCreate. That lets render() call the view's private frame routine on a
 * bitmap of the same size, and black() and played() read the result. The fields viewer, pages and
 * addresses are shared by all helpers, so open() must run before any of them. release() removes
 * the callback and closes any player a test started.
 */
package com.rallavio.android.penhub.activity;

import static com.rallavio.android.penhub.activity.MyBoxActivityTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minobex.docinfo.standin.DocumentServer;
import com.minobex.document.model.Page;
import com.minobex.document.model.Stroke2;
import com.minobex.document.model.StrokeSession;
import com.rallavio.android.AppHost;
import com.rallavio.android.R;
import com.rallavio.android.penhub.AppPaths;
import com.rallavio.android.penhub.DocumentManager;
import com.rallavio.android.penhub.data.BackgroundImage;
import com.rallavio.android.penhub.data.Document2;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.penhub.data.DocumentKind;
import com.rallavio.android.penhub.data.ItemState;
import com.rallavio.android.penhub.data.MyBoxCursorData;
import com.rallavio.android.penhub.data.PageData;
import com.rallavio.android.penhub.database.DocumentDao;
import com.rallavio.android.penhub.database.PageDataAdaptor;
import com.rallavio.android.penhub.ui.PenStrokeSurfaceView;
import com.rallavio.android.penhub.ui.RenderMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * The page viewer, opened by message 18 for a page of a note.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyBoxViewerActivityTest {
	/** The database outlives a test in this runner, so each test's note has its own book. */
	private static int book = 0x50;
	/**
	 * JUnit builds a new instance per test, so ++book runs once per test, and the second element
	 * reuses the already incremented value. For example, book 0x51 shifted by 12 gives 0x51000, so
	 * the first address is 0x0000001000051001. Field initializers run in order, so title on the
	 * next line sees the same book.
	 */
	private final long[] addresses = { 0x0000001000000001L | (++book << 12), 0x0000001000000002L | (book << 12) };
	private final String title = "Diary " + book;
	/** Rows of the three strokes on the page, in page units; the surface maps 5600 to 480 px. */
	private static final int[] ROWS = { 2000, 3500, 5000 };

	private Application app;
	/**
	 * Filled by seed() in grid order, so pages[i] is the row the grid shows at position i and the
	 * page open(i) expects.
	 */
	private PageData[] pages = new PageData[2];
	/** Lays out a viewer's surface right after onCreate, before the page arrives. */
	static final Application.ActivityLifecycleCallbacks SURFACE = new Application.ActivityLifecycleCallbacks() {
		public void onActivityPostCreated(Activity a, Bundle b) {
			if (a instanceof BaseViewerActivity) {
				PenStrokeSurfaceView view = ((BaseViewerActivity) a).strokeView;
				// The same 480x680 size render() uses for its bitmap, so frame coordinates match
				// pixel coordinates in the checks.
				view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 480, 680);
			}
		}
		public void onActivityCreated(Activity a, Bundle b) {}
		public void onActivityStarted(Activity a) {}
		public void onActivityResumed(Activity a) {}
		public void onActivityPaused(Activity a) {}
		public void onActivityStopped(Activity a) {}
		public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		public void onActivityDestroyed(Activity a) {}
	};
	private MyBoxViewerActivity viewer;
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void seed() {
		app = RuntimeEnvironment.getApplication();
		AppHost.bindServices(app);
		// The app keeps its files on a mounted SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DocumentManager manager = DocumentManager.getInstance(app);
		manager.setViewSize(300, 425);
		DocumentInfo info = new DocumentInfo();
		info.title = title;
		info.category = "";
		info.keywords = "";
		info.fileName = title + ".sym";
		info.subject = "guid-" + title;
		info.creator = "DOTnote";
		info.language = "1.2.3.4";
		info.state = ItemState.Use;
		info.pageWidth = 5600;
		info.pageHeight = 7920;
		info.createdTime = addresses[0];
		info.modifiedTime = addresses[1];
		// The note's info is keyed by the first page address, and findDocumentInfo(addresses[1])
		// later finds it for the second page too.
		assertNotNull(manager.saveDocumentInfo(info, addresses[0]));
		for (int i = 0; i < pages.length; i++) {
			Page page = new Page();
			page.setPenSerial((5L << 32) | 11);
			page.setPageAddress(addresses[i]);
			StrokeSession session = new StrokeSession();
			// Each stroke has 240 points, which the page plays back in one second.
			for (int s = 0; s < ROWS.length; s++) {
				Stroke2 stroke = new Stroke2();
				stroke.color = Color.BLACK;
				stroke.thickness = 4.0f;
				for (int p = 0; p < 240; p++) {
					// x runs from 1000 to 3390 in steps of 10, y stays on the row, and the time
					// rises 4 per sample from 10000 + s*5000. Stroke 1, for example, spans 15000
					// to 15956. At 480/5600 the stroke covers about x 86 to 290 px, roughly 205
					// px, well above the 50 that black() must find.
					stroke.addSample((short) (1000 + p * 10), (short) ROWS[s], (short) 60, 10000L + s * 5000 + p * 4);
				}
				session.addStroke(stroke);
			}
			page.addStrokeList(session);
			pages[i] = manager.savePage(app, page);
			assertNotNull(pages[i]);
		}
		// Registered on the shared Application, so it must be removed in release(); otherwise
		// every later test would add another copy.
		app.registerActivityLifecycleCallbacks(SURFACE);
	}

	@After
	public void release() {
		app.unregisterActivityLifecycleCallbacks(SURFACE);
		// Only tests that call playFrom leave a player; closing it keeps playback from running on
		// into the next test.
		if (viewer != null && viewer.player != null) {
			viewer.player.close(false);
		}
	}

	@Test
	public void showsThePageAndFlipsToTheNext() throws Exception {
		open(0);
		Bitmap frame = render(RenderMode.ReDrawing);
		for (int row : ROWS) {
			// Each row must show over 50 near-black pixels in a full redraw, so all three strokes
			// are drawn on the first page.
			assertTrue("row " + row, black(frame, row) > 50);
		}
		// DPAD_LEFT turns forward, from position 0 to 1.
		viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		waitUntil(() -> shown(1));
		// The pages wrap around at the end.
		viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		waitUntil(() -> shown(0));
		// A fast swipe to the left turns to the next page too.
		swipe(400, 100);
		waitUntil(() -> shown(1));
	}

	@Test
	public void playbackRedrawsTheStrokesOverTime() throws Exception {
		open(0);
		render(RenderMode.ReDrawing);
		// Only strokes linked to recorded audio answer a tap, and a page kept in MyBox has no audio.
		tap(150, 20);
		assertFalse(viewer.player.isPlaying());

		// So the player is started the way such a tap starts it, at the first stroke's time.
		viewer.playFrom(((Stroke2) viewer.pageSource.getAllStrokes().get(0)).time);
		// Lets the main-thread work posted by playFrom run before the player state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(viewer.player.isPlaying());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.VIEWER_BOTTOM_PLAY).getVisibility());
		// The seek bar is counted in milliseconds here: a maximum of 3000 matches the total shown
		// as 00:03.
		assertEquals(3000, viewer.seekBar.getMax());
		assertEquals("00:03", ((TextView) viewer.findViewById(R.id.play_area_total_time)).getText().toString());
		render(RenderMode.OverlayDrawing);
		// One overlay frame after playback starts has handed at least one stroke to the view's
		// overlay list.
		int first = played();
		assertTrue(first >= 1);

		// Each poll draws an overlay frame, so the view keeps taking in strokes while the player
		// advances, until two seconds have played.
		waitUntil(() -> {
			try {
				render(RenderMode.OverlayDrawing);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return viewer.seekBar.getProgress() >= 2000;
		});
		// The progress may pass 3000 ms of shown time before the text is read, so 00:02 and 00:03
		// are both accepted.
		assertTrue(viewer.currentTimeText.getText().toString().matches("00:0[23]"));
		assertTrue(played() > first);
	}

	@Test
	public void menuShownAgainDuringPlaybackKeepsDownloadOff() throws Exception {
		open(0);
		viewer.playFrom(((Stroke2) viewer.pageSource.getAllStrokes().get(0)).time);
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = shadowOf(viewer).getOptionsMenu();
		// The menu is prepared again while the player runs: download must stay disabled and only
		// disconnect be visible.
		viewer.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_do_download).isEnabled());
		assertFalse(menu.findItem(R.id.menu_do_connect).isVisible());
		assertTrue(menu.findItem(R.id.menu_do_disconnect).isVisible());
	}

	@Test
	public void backupMovesThePageIntoANewBackupNote() throws Exception {
		open(0);
		shadowOf(viewer).clickMenuItem(R.id.menu_do_backup);
		// The backup dialog's view is the text field for the new note's name.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Diary backup");
		clickOk();
		Intent[] next = new Intent[1];
		// The backup finishes off the main thread, so this polls until the viewer starts its next
		// activity.
		waitUntil(() -> (next[0] = shadowOf(viewer).getNextStartedActivity()) != null);
		assertEquals(MyBoxActivity.class.getName(), next[0].getComponent().getClassName());
		Document2 saved = null;
		// Scans the documents listed for the page's number and keeps the last one with the typed
		// name.
		for (Object d : new DocumentDao(app).listDocuments(pages[0].number, null)) {
			if ("Diary backup".equals(((Document2) d).name)) {
				saved = (Document2) d;
			}
		}
		assertNotNull(saved);
		assertEquals(DocumentKind.Backup, saved.kind);
		// The new note holds exactly the one page that was shown.
		assertEquals(1, new PageDataAdaptor(app).listPagesByDocumentId(saved.id).size());
	}

	@Test
	public void deleteRemovesThePageAndAfterTheLastMyBoxOpens() throws Exception {
		open(0);
		shadowOf(viewer).clickMenuItem(R.id.menu_do_delete);
		clickOk();
		// After the first delete only one page is left, at position 0, and it is the former second
		// page.
		waitUntil(() -> viewer.pageList.size() == 1 && shown(0) && viewer.currentPageData.index == pages[1].index);
		assertNull(new PageDataAdaptor(app).findPage(pages[0].index));
		assertEquals(addresses[1], viewer.pageSource.getPageAddress());

		// Deleting the last page leaves nothing to show, so the viewer starts MyBoxActivity.
		shadowOf(viewer).clickMenuItem(R.id.menu_do_delete);
		clickOk();
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(viewer).getNextStartedActivity()) != null);
		assertEquals(MyBoxActivity.class.getName(), next[0].getComponent().getClassName());
		assertNull(new PageDataAdaptor(app).findPage(pages[1].index));
	}

	@Test
	public void shareGivesThePageAsPbaOrPng() throws Exception {
		open(1);
		// In the share dialog, item 0 gives a .pba file and item 1 a .png; each must be written
		// and non-empty.
		String pba = share(0);
		assertTrue(pba, pba.endsWith(".pba") && new File(pba).length() > 0);
		String png = share(1);
		assertTrue(png, png.endsWith(".png") && new File(png).length() > 0);
	}

	/**
	 * On Wi-Fi the menu's download fetches the note's backgrounds from the stand-in
	 * server into Resource/<subject>/Image/, stores their rows, and the viewer draws the shown one.
	 */
	@Test
	public void downloadShowsThePageBackgroundFromTheServer() throws Exception {
		// A solid red image at 1/100 of the 5600x7920 page, served as every page's background.
		Bitmap red = Bitmap.createBitmap(56, 79, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		File root = folder.getRoot();
		Files.write(new File(root, "token.txt").toPath(), "stand-in-token".getBytes());
		new File(root, "document").mkdirs();
		new File(root, title).mkdirs();
		// Each page address gets document/<address>.xml with the note's metadata, plus
		// <title>/<address>.xml and .png for its image.
		for (long address : addresses) {
			Files.write(new File(root, "document/" + address + ".xml").toPath(), ("<document fileName=\"" + title
					+ ".sym\" title=\"" + title + "\" subject=\"guid-" + title + "\" creator=\"DOTnote\" createdTime=\""
					+ addresses[0] + "\" modifiedTime=\"" + addresses[1] + "\" paperSize=\"2\" pageWidth=\"5600\""
					+ " pageHeight=\"7920\"/>").getBytes());
			Files.write(new File(root, title + "/" + address + ".xml").toPath(), "<image offset=\"0\"/>".getBytes());
			Files.write(new File(root, title + "/" + address + ".png").toPath(), png.toByteArray());
		}
		DocumentServer server = new DocumentServer(root, 0);
		// The app reads this property to reach the local server.
		System.setProperty("docinfo.server", server.getUrl());
		try {
			ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
			// Reports a connected Wi-Fi network, which the download requires.
			shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			// The code passes the last page it fetched to the viewer, so the last page is opened.
			open(1);
			shadowOf(viewer).clickMenuItem(R.id.menu_do_download);
			String path = AppPaths.resourceDir + "/guid-" + title + "/Image/" + addresses[1] + ".png";
			// The view keeps its background in a private field, read here by reflection.
			Field background = PenStrokeSurfaceView.class.getDeclaredField("backgroundImage");
			background.setAccessible(true);
			waitUntil(() -> {
				try {
					BackgroundImage shown = (BackgroundImage) background.get(viewer.strokeView);
					return shown != null && path.equals(shown.filePath);
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			});
			// The saved file is byte for byte the PNG the server returned.
			assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(path).toPath()));
			DocumentManager manager = DocumentManager.getInstance(app);
			BackgroundImage row = manager.getBackgroundImage(manager.findDocumentInfo(addresses[1]), addresses[1]);
			assertEquals(path, row.filePath);
			// The red background shows around the strokes.
			Bitmap frame = render(RenderMode.ReDrawing);
			int n = 0;
			// Every 4th pixel on both axes gives 120*170 = 20400 samples; over 5000 must be
			// strongly red.
			for (int x = 0; x < 480; x += 4) {
				for (int y = 0; y < 680; y += 4) {
					int c = frame.getPixel(x, y);
					n += Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60 ? 1 : 0;
				}
			}
			assertTrue("red pixels " + n, n > 5000);
		} finally {
			server.stop();
		}
	}

	private String share(int item) throws Exception {
		shadowOf(viewer).clickMenuItem(R.id.menu_do_share);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent[] chooser = new Intent[1];
		waitUntil(() -> (chooser[0] = shadowOf(viewer).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
	}

	/**
	 * Opens the note's page grid, whose tap posts message 18 for the page, and starts the viewer
	 * that message asks for.
	 */
	private void open(int page) throws Exception {
		MyBoxCursorData row = null;
		for (Object item : MyBoxCursorData.loadItems(app)) {
			// Matches the MyBox row whose text is the title followed by " (2)", the row for this
			// two-page note.
			if ((title + " (2)").equals(((MyBoxCursorData) item).text)) {
				row = (MyBoxCursorData) item;
			}
		}
		assertNotNull(row);
		Intent grid = new Intent(app, MyBoxDocumentActivity.class).putExtra(MyBoxDocumentActivity.EXTRA_MYBOX_DOCUMENT_KEY, row);
		MyBoxDocumentActivity note = Robolectric.buildActivity(MyBoxDocumentActivity.class, grid).setup().get();
		// The grid loads its pages asynchronously, so this polls until both pages are in the
		// adapter.
		waitUntil(() -> note.adapter != null && note.adapter.getCount() == pages.length);
		note.gridView.performItemClick(note.adapter.getView(page, null, note.gridView), page, page);
		// Runs the message the click posted, which starts the viewer.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(note).getNextStartedActivity();
		assertEquals(MyBoxViewerActivity.class.getName(), intent.getComponent().getClassName());
		// The intent carries the saved page's index, which ties the grid position to the stored
		// row.
		assertEquals(pages[page].index, intent.getIntExtra(MyBoxViewerActivity.EXTRA_MYBOX_DATA_INDEX_KEY, -1));
		// setup() runs the lifecycle to resumed, and the SURFACE callback sizes the view during
		// it.
		viewer = Robolectric.buildActivity(MyBoxViewerActivity.class, intent).setup().get();
		waitUntil(() -> shown(page));
	}

	/** The list's page at this position is the one loaded into the view. */
	private boolean shown(int page) {
		// The list entry's timestamp holds the page address, so equal values mean that page's
		// strokes are loaded.
		return viewer.currentPage == page && viewer.pageSource != null
				&& viewer.pageSource.getPageAddress() == viewer.pageList.get(page).timestamp;
	}

	private void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, form a short tap.
		viewer.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		viewer.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Advances the main looper by 500 ms so delayed tap handling gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private void swipe(float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		viewer.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		for (int i = 1; i <= 5; i++) {
			// Idling between moves lets the viewer handle each event before the next arrives.
			shadowOf(Looper.getMainLooper()).idle();
			viewer.onTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 300, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
		viewer.onTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, toX, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickOk() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One frame of the view's render thread, on a bitmap canvas. */
	private Bitmap render(RenderMode mode) throws Exception {
		// renderFrame is a private static method taking the view, a canvas, a mode and a flag;
		// false is passed for the flag.
		Method frame = PenStrokeSurfaceView.class.getDeclaredMethod("renderFrame", PenStrokeSurfaceView.class,
				Canvas.class, RenderMode.class, boolean.class);
		frame.setAccessible(true);
		Bitmap bitmap = Bitmap.createBitmap(480, 680, Bitmap.Config.ARGB_8888);
		frame.invoke(null, viewer.strokeView, new Canvas(bitmap), mode, false);
		return bitmap;
	}

	/** Strokes the player has had the view draw so far. */
	private int played() throws Exception {
		Field handler = PenStrokeSurfaceView.class.getDeclaredField("strokeHandler");
		handler.setAccessible(true);
		// The private strokeHandler object holds overlayStrokes, the list the player fills; its
		// size is the count returned.
		Object strokes = handler.get(viewer.strokeView);
		Field overlay = strokes.getClass().getDeclaredField("overlayStrokes");
		overlay.setAccessible(true);
		return ((List<?>) overlay.get(strokes)).size();
	}

	/** Pixels drawn in the strokes' black along a stroke row. */
	private static int black(Bitmap frame, int row) {
		// Maps page units to pixels with a 20-unit offset. For example, row 2000 gives
		// (2020*480/5600) = 173.1, truncated to 173, so pixels 169 to 177 are scanned.
		int y = (int) ((row + 20) * 480f / 5600);
		int n = 0;
		for (int j = y - 4; j <= y + 4; j++) {
			for (int x = 0; x < 480; x++) {
				int c = frame.getPixel(x, j);
				// A pixel counts when all three channels are below 60, so near-black antialiased
				// pixels are included.
				if (Color.red(c) < 60 && Color.green(c) < 60 && Color.blue(c) < 60) {
					n++;
				}
			}
		}
		return n;
	}
}
