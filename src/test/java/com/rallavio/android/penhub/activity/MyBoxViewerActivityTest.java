package com.rallavio.android.penhub.activity;

import static com.rallavio.android.penhub.activity.MyBoxActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minobex.document.model.Page;
import com.minobex.document.model.Stroke2;
import com.minobex.document.model.StrokeSession;
import com.rallavio.android.R;
import com.rallavio.android.penhub.DocumentManager;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

/**
 * Issue 5: the page viewer, opened by message 18 for a page of a note.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyBoxViewerActivityTest {
	private static final long[] ADDRESSES = { 0x0000001000050001L, 0x0000001000050002L };
	/** Rows of the three strokes on the page, in page units; the surface maps 5600 to 480 px. */
	private static final int[] ROWS = { 2000, 3500, 5000 };

	private Application app;
	private PageData[] pages = new PageData[2];
	private Application.ActivityLifecycleCallbacks surface;
	private MyBoxViewerActivity viewer;

	@Before
	public void seed() {
		app = RuntimeEnvironment.getApplication();
		DocumentManager manager = DocumentManager.getInstance(app);
		manager.setViewSize(300, 425);
		DocumentInfo info = new DocumentInfo();
		info.fileName = "Diary.sym";
		info.subject = "guid-diary";
		info.creator = "DOTnote";
		info.language = "1.2.3.4";
		info.state = ItemState.Use;
		info.pageWidth = 5600;
		info.pageHeight = 7920;
		info.createdTime = ADDRESSES[0];
		info.modifiedTime = ADDRESSES[1];
		assertNotNull(manager.saveDocumentInfo(info, ADDRESSES[0]));
		for (int i = 0; i < pages.length; i++) {
			Page page = new Page();
			page.setPenSerial(1001L);
			page.setPageAddress(ADDRESSES[i]);
			StrokeSession session = new StrokeSession();
			// Each stroke has 240 points, which the page plays back in one second.
			for (int s = 0; s < ROWS.length; s++) {
				Stroke2 stroke = new Stroke2();
				stroke.color = Color.BLACK;
				stroke.thickness = 4.0f;
				for (int p = 0; p < 240; p++) {
					stroke.addSample((short) (1000 + p * 10), (short) ROWS[s], (short) 60, 10000L + s * 5000 + p * 4);
				}
				session.addStroke(stroke);
			}
			page.addStrokeList(session);
			pages[i] = manager.savePage(app, page);
			assertNotNull(pages[i]);
		}
		// The viewer's surface is laid out right after onCreate, before the page arrives.
		surface = new Application.ActivityLifecycleCallbacks() {
			public void onActivityPostCreated(Activity a, Bundle b) {
				if (a instanceof MyBoxViewerActivity) {
					PenStrokeSurfaceView view = ((MyBoxViewerActivity) a).strokeView;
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
		app.registerActivityLifecycleCallbacks(surface);
	}

	@After
	public void release() {
		app.unregisterActivityLifecycleCallbacks(surface);
		if (viewer != null && viewer.player != null) {
			viewer.player.close(false);
		}
	}

	@Test
	public void showsThePageAndFlipsToTheNext() throws Exception {
		open(0);
		Bitmap frame = render(RenderMode.ReDrawing);
		for (int row : ROWS) {
			assertTrue("row " + row, black(frame, row) > 50);
		}
		viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		waitUntil(() -> shown(1));
		// The pages wrap around at the end.
		viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		waitUntil(() -> shown(0));
	}

	@Test
	public void tapOnAStrokePlaysTheRestOfThePageOverTime() throws Exception {
		open(0);
		render(RenderMode.ReDrawing);
		// A tap above the page lands nearest to the first stroke, and playback starts at its time.
		tap(150, 20);
		waitUntil(() -> viewer.player.isPlaying() && viewer.findViewById(R.id.VIEWER_BOTTOM_PLAY).getVisibility() == View.VISIBLE);
		assertEquals(3000, viewer.seekBar.getMax());
		assertEquals("00:03", ((TextView) viewer.findViewById(R.id.play_area_total_time)).getText().toString());
		Bitmap first = render(RenderMode.OverlayDrawing);
		assertTrue(black(first, ROWS[0]) > 50);
		assertEquals(0, black(first, ROWS[2]));

		Bitmap[] later = new Bitmap[1];
		waitUntil(() -> {
			try {
				later[0] = render(RenderMode.OverlayDrawing);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return "00:02".equals(viewer.currentTimeText.getText().toString());
		});
		assertTrue(viewer.seekBar.getProgress() >= 2000);
		assertTrue(black(later[0], ROWS[1]) > 50);
	}

	@Test
	public void backupMovesThePageIntoANewBackupNote() throws Exception {
		open(0);
		shadowOf(viewer).clickMenuItem(R.id.menu_do_backup);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Diary backup");
		clickOk();
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(viewer).getNextStartedActivity()) != null);
		assertEquals(MyBoxActivity.class.getName(), next[0].getComponent().getClassName());
		Document2 saved = null;
		for (Object d : new DocumentDao(app).listDocuments(pages[0].number, null)) {
			if ("Diary backup".equals(((Document2) d).name)) {
				saved = (Document2) d;
			}
		}
		assertNotNull(saved);
		assertEquals(DocumentKind.Backup, saved.kind);
		assertEquals(1, new PageDataAdaptor(app).listPagesByDocumentId(saved.id).size());
	}

	@Test
	public void deleteRemovesThePageAndAfterTheLastMyBoxOpens() throws Exception {
		open(0);
		shadowOf(viewer).clickMenuItem(R.id.menu_do_delete);
		clickOk();
		waitUntil(() -> viewer.pageList.size() == 1 && shown(0) && viewer.currentPage2.index == pages[1].index);
		assertNull(new PageDataAdaptor(app).findPage(pages[0].index));
		assertEquals(ADDRESSES[1], viewer.pageSource.getPageAddress());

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
		String pba = share(0);
		assertTrue(pba, pba.endsWith(".pba") && new File(pba).length() > 0);
		String png = share(1);
		assertTrue(png, png.endsWith(".png") && new File(png).length() > 0);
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
	 * Posts message 18 for the page with the note's MyBox row and starts the viewer it asks for.
	 */
	private void open(int page) throws Exception {
		MyBoxCursorData row = null;
		for (Object item : MyBoxCursorData.loadItems(app)) {
			if ("Diary (2)".equals(((MyBoxCursorData) item).text)) {
				row = (MyBoxCursorData) item;
			}
		}
		assertNotNull(row);
		MyBoxActivity box = Robolectric.buildActivity(MyBoxActivity.class).create().get();
		box.postMessage(18, new Object[] { pages[page].index, row });
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(box).getNextStartedActivity();
		assertEquals(MyBoxViewerActivity.class.getName(), intent.getComponent().getClassName());
		viewer = Robolectric.buildActivity(MyBoxViewerActivity.class, intent).setup().get();
		waitUntil(() -> shown(page));
	}

	/** The list's page at this position is the one loaded into the view. */
	private boolean shown(int page) {
		return viewer.currentPage == page && viewer.pageSource != null
				&& viewer.pageSource.getPageAddress() == viewer.pageList.get(page).timestamp;
	}

	private void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		viewer.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		viewer.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void clickOk() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One frame of the view's render thread, on a bitmap canvas. */
	private Bitmap render(RenderMode mode) throws Exception {
		Method frame = PenStrokeSurfaceView.class.getDeclaredMethod("renderFrame", PenStrokeSurfaceView.class,
				Canvas.class, RenderMode.class, boolean.class);
		frame.setAccessible(true);
		Bitmap bitmap = Bitmap.createBitmap(480, 680, Bitmap.Config.ARGB_8888);
		frame.invoke(null, viewer.strokeView, new Canvas(bitmap), mode, false);
		return bitmap;
	}

	/** Pixels drawn in the strokes' own black (the page's other strokes show green during playback). */
	private static int black(Bitmap frame, int row) {
		int y = (int) ((row + 20) * 480f / 5600);
		int n = 0;
		for (int j = y - 4; j <= y + 4; j++) {
			for (int x = 0; x < 480; x++) {
				int c = frame.getPixel(x, j);
				if (Color.red(c) < 60 && Color.green(c) < 60 && Color.blue(c) < 60) {
					n++;
				}
			}
		}
		return n;
	}
}
