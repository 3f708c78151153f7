/*
 * End-to-end tests of live writing. open() plugs in a StandInUsbPen with its areas and first
 * stroke and creates PG_Service and DOTnoteService. It also registers their binders with the
 * shadow application so bindService connects, waits for StreamManager to connect, then builds
 * StreamingViewerActivity from the intent that was started and sizes its ink surface. Later
 * strokes go through pen.write, and each test polls viewer state with await, which idles the main
 * looper between checks. render() draws one frame of the private renderFrame into a bitmap, and
 * dark() counts its ink pixels so what is on screen can be checked.
 */
package com.rallavio.android.penhub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.minobex.document.model.Page;
import com.minobex.document.model.Position;
import com.minobex.document.model.Stroke2;
import com.rallavio.android.DOTnoteService;
import com.rallavio.android.R;
import com.rallavio.android.penhub.AppPreferences;
import com.rallavio.android.penhub.DocumentManager;
import com.rallavio.android.penhub.data.PageData;
import com.rallavio.android.penhub.database.DotNoteDatabaseHelper;
import com.rallavio.android.penhub.database.PageDataAdaptor;
import com.rallavio.android.penhub.penlinker.PageLink;
import com.rallavio.android.penhub.penlinker.PenLinkerAdaptor;
import com.rallavio.android.penhub.penlinker.PenlinkerHandler;
import com.rallavio.android.penhub.ui.PenStrokeSurfaceView;
import com.rallavio.android.penhub.ui.RenderMode;
import com.rallavio.android.stream.StreamManager;
import com.rallavio.sdk.adp601.hid.PG_Service;
import com.rallavio.sdk.adp601.hid.StandInUsbPen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * Live writing with the stand-in USB pen through DOTnoteService and StreamManager into
 * the streaming viewer's RecordSink.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { StandInUsbPen.Host.class, StandInUsbPen.Link.class, StandInUsbPen.Request.class })
public class StreamingViewerActivityTest {
	// The high 32 bits hold 5 and the low 32 bits 7, giving 5 * 4294967296 + 7 = 21474836487.
	private static final long SERIAL = (5L << 32) | 7;

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<PG_Service> penService;
	private ServiceController<DOTnoteService> service;
	private StandInUsbPen pen;
	private StreamingViewerActivity viewer;

	@Before
	public void reset() throws Exception {
		// The app keeps these for the life of its process; each test gets a fresh application.
		for (Class<?> c : new Class<?>[] { DocumentManager.class, DotNoteDatabaseHelper.class, AppPreferences.class }) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		PenlinkerHandler.resetHandling();
	}

	@After
	public void stop() {
		// viewer stays null when open() fails before the activity is built.
		if (viewer != null) {
			// Leaving the screen ends the streaming, as SaveTask does.
			StreamingViewerActivity.setStreaming(viewer, false);
			if (viewer.penStrokeView != null) {
				viewer.penStrokeView.release();
			}
		}
		if (service != null) {
			service.destroy();
		}
		if (penService != null) {
			penService.destroy();
		}
		// Idling runs main-thread work posted while the services were being destroyed.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void penStrokeIsAStrokeOfTheCurrentPage() throws Exception {
		long page = address("0.2.1.5");
		open(stroke(page, 800, 1200));
		assertEquals(page, viewer.pageStrokeManager.getPageAddress());
		// stroke() builds three points, so the stored stroke has three.
		assertEquals(3, viewer.pageStrokeManager.currentStrokes.getStroke(0).getPointCount());
		assertEquals(1, viewer.pageController.finishedStrokeList.size());

		// A stroke on another page switches pages.
		long next = address("0.2.1.6");
		pen.write(stroke(next, 900, 900));
		// Switching pages starts a fresh stroke list, so one ended stroke there means the new
		// stroke landed on the new page.
		await("page switch", () -> viewer.pageStrokeManager.getPageAddress() == next && strokes() == 1);
		assertEquals(next, viewer.pageController.getCurrentDocId());
	}

	@Test
	public void chosenColourAndThicknessApplyToTheNextStroke() throws Exception {
		long page = address("0.2.1.5");
		open(stroke(page, 800, 1200));
		new ColorPickerListener(viewer).onColorChanged(Color.BLUE);
		viewer.findViewById(R.id.btn_pentool_thick_inc).performClick();
		// The expected thickness is half the bar's progress plus one, e.g. progress 5 gives 3.5.
		float thickness = viewer.penThicknessBar.getProgress() / 2.0f + 1.0f;

		pen.write(stroke(page, 1800, 1200));
		await("second stroke", () -> strokes() == 2);
		Stroke2 first = viewer.pageStrokeManager.currentStrokes.getStroke(0);
		Stroke2 second = viewer.pageStrokeManager.currentStrokes.getStroke(1);
		assertEquals(Color.BLUE, second.color);
		assertEquals(thickness, second.thickness, 0.001f);
		// The first stroke keeps the colour it was drawn with; only later strokes take the new
		// one.
		assertFalse(first.color == Color.BLUE);
		assertEquals(Color.BLUE, ((Stroke2) viewer.pageController.finishedStrokeList.get(1)).color);
		AppPreferences prefs = AppPreferences.getInstance(app);
		// Both choices are stored in AppPreferences as well as applied.
		assertEquals(Color.BLUE, prefs.getPreferredPenColor());
		assertEquals(thickness, prefs.getPreferredPenThickness(), 0.001f);
	}

	@Test
	public void undoHidesAndRedoShowsTheStroke() throws Exception {
		open(stroke(address("0.2.1.5"), 800, 1200));
		// The render thread hands the drawn stroke to the view's stroke list.
		render(RenderMode.SaveStrokeDrawing);

		// Undo marks the stroke read-only rather than removing it, in both the page's strokes and
		// the controller's finished list.
		viewer.findViewById(R.id.btn_pentool_undo).performClick();
		assertTrue(viewer.pageStrokeManager.currentStrokes.getStroke(0).isReadOnly());
		assertTrue(((Stroke2) viewer.pageController.finishedStrokeList.get(0)).isReadOnly());

		viewer.findViewById(R.id.btn_pentool_redo).performClick();
		assertFalse(viewer.pageStrokeManager.currentStrokes.getStroke(0).isReadOnly());
		assertFalse(((Stroke2) viewer.pageController.finishedStrokeList.get(0)).isReadOnly());
	}

	@Test
	public void undoAndRedoOfATouchEraseShowAndHideTheInk() throws Exception {
		open(stroke(address("0.2.1.5"), 800, 1200));
		render(RenderMode.SaveStrokeDrawing);
		viewer.findViewById(R.id.btn_pentool_remover).performClick();
		touch(48, 80); // on the first stroke
		// A ClearStrokeView frame after the erase must have no ink pixels at all.
		assertEquals(0, dark(render(RenderMode.ClearStrokeView)));

		// Zoomed in after the erase, Undo brings the ink back and Redo takes it away.
		viewer.onScale(0, 0, 2f);
		render(RenderMode.ReDrawing);
		viewer.findViewById(R.id.btn_pentool_undo).performClick();
		assertTrue(dark(render(RenderMode.RestoreStrokeView)) > 0);
		viewer.findViewById(R.id.btn_pentool_redo).performClick();
		assertEquals(0, dark(render(RenderMode.ClearStrokeView)));
	}

	@Test
	public void disconnectSavesThePageThatTheViewerOpens() throws Exception {
		long page = address("0.2.1.5");
		open(stroke(page, 800, 1200));

		// The menu's disconnect: StreamManager hands the disconnect to the sink.
		service.get().disableStream();
		Intent[] opened = new Intent[1];
		await("MyBox viewer", () -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(MyBoxViewerActivity.class.getName())) {
				opened[0] = next;
			}
			return opened[0] != null;
		});
		int index = opened[0].getIntExtra(MyBoxViewerActivity.EXTRA_MYBOX_DATA_INDEX_KEY, 0);
		PageData saved = new PageDataAdaptor(app).findPage(index);
		// The saved page row stores the page address in its timestamp field, with a non-empty file
		// and a thumbnail.
		assertEquals(page, saved.timestamp);
		assertTrue(new File(saved.filePath).length() > 0);
		assertTrue(new File(saved.thumbPath).exists());
	}

	@Test
	public void fourCornersStoreACalibrationAndResetClearsIt() throws Exception {
		long overlay = address("1582.2.3.29");
		// A first stroke on this page puts the viewer into calibration, so open() returns without
		// a counted stroke.
		open(stroke(overlay, 3000, 3000));
		await("calibration", () -> viewer.calibrating);
		// Upper left, lower left, upper right, lower right; each pen lift takes the next corner.
		pen.write(stroke(overlay, 1000, 1000), stroke(overlay, 1000, 5000), stroke(overlay, 4000, 1000),
				stroke(overlay, 4000, 5000));
		await("four corners", () -> !viewer.calibrating);
		shadowOf(Looper.getMainLooper()).idle();
		// After the fourth corner the mapper is ready, slot 0 of the overlay calibration data is
		// stored, and the pen tools are hidden.
		assertTrue(viewer.mapperReady);
		assertNotNull(AppPreferences.getInstance(app).getOverlayCalData(0));
		assertEquals(View.GONE, viewer.penToolMenuGroup.getVisibility());

		shadowOf(viewer).clickMenuItem(R.id.menu_reset_cal);
		assertNull(AppPreferences.getInstance(app).getOverlayCalData(0));
		assertFalse(viewer.mapperReady);
	}

	@Test
	public void penTapInALinkAreaRunsItsAction() throws Exception {
		long page = address("0.2.1.5");
		// The link area covers 1000..2000, so the first stroke at (1500, 1500) falls inside it;
		// with action "300" and link1 "#FF0000" the tap must end with a red pen.
		insertLink("300", "#FF0000");

		open(stroke(page, 1500, 1500));
		assertEquals(Color.RED, viewer.penColor);
		assertEquals(Color.RED, AppPreferences.getInstance(app).getPreferredPenColor());
	}

	@Test
	public void shippedPenLinkRunsOnAFirstRun() throws Exception {
		// The link that unimation_penlinker.xml seeds into the empty table (the stream moves x and y by -255).
		open(stroke(address("1.1.0.1"), 600, 450));
		// Red here comes only from the seeded link, since this test inserts none.
		assertEquals(Color.RED, viewer.penColor);
	}

	@Test
	public void eraseAndUndoWorkOnAPageWrittenBefore() throws Exception {
		long page = address("0.2.1.5");
		open(stroke(page, 800, 1200));
		pen.write(stroke(address("0.2.1.6"), 900, 900), stroke(page, 2800, 2200));
		await("page written again", () -> viewer.pageStrokeManager.getPageAddress() == page && strokes() == 2);
		render(RenderMode.SaveStrokeDrawing);

		// Undo takes back the stroke just written, the page's stroke 1.
		viewer.findViewById(R.id.btn_pentool_undo).performClick();
		assertTrue(viewer.pageStrokeManager.currentStrokes.getStroke(1).isReadOnly());
		// The eraser finds the stroke written on the first visit.
		viewer.findViewById(R.id.btn_pentool_remover).performClick();
		touch(48, 80); // on the first stroke
		assertTrue(viewer.pageStrokeManager.currentStrokes.getStroke(0).isReadOnly());
		assertTrue(((Stroke2) viewer.pageController.finishedStrokeList.get(0)).isReadOnly());
	}

	@Test
	public void inkViewShowsThePageAgainAfterAVideo() throws Exception {
		// The first stroke at (800, 1200) lies outside the 1000..2000 area, and the second at
		// (1500, 1500) taps inside it and starts the clip.
		insertLink("200", "clip.mp4");
		long page = address("0.2.1.5");
		open(stroke(page, 800, 1200));
		pen.write(stroke(page, 1500, 1500));
		await("video", () -> viewer.videoView.getVisibility() == View.VISIBLE);

		// Hiding the ink view destroys its surface; it comes back at the same size after Back.
		PenStrokeSurfaceView view = viewer.penStrokeView;
		// The surface calls are made by hand in the order Android makes them: destroyed when
		// hidden, then created and sized again after Back.
		view.surfaceDestroyed(view.getHolder());
		viewer.onBackPressed();
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 480, 800);
		render(RenderMode.SaveStrokeDrawing);
		assertTrue(dark(render(RenderMode.ReDrawing)) > 0);
	}

	@Test
	public void thicknessStepIsHalfAPointFromTheStoredThickness() throws Exception {
		open(stroke(address("0.2.1.5"), 800, 1200));
		float stored = AppPreferences.getInstance(app).getPreferredPenThickness();
		viewer.findViewById(R.id.btn_pentool_thick_inc).performClick();
		// One press of the increase button adds exactly 0.5 to the stored value.
		assertEquals(stored + 0.5f, viewer.penThickness, 0.001f);
	}

	@Test
	public void inkWrittenBeforeThePageLoadsStaysShown() throws Exception {
		long page = address("0.2.1.5");
		open(stroke(page, 800, 1200));
		render(RenderMode.SaveStrokeDrawing);

		// The page's stored strokes (none) arrive after the first stroke was written.
		Page stored = new Page();
		stored.setPageAddress(page);
		viewer.pageController.onStrokesLoaded(stored);
		render(RenderMode.SaveStrokeDrawing);
		assertTrue(dark(render(RenderMode.ReDrawing)) > 0);
	}

	/**
	 * Plugs in the pen with a first stroke written, starts the service as MainActivity does, opens
	 * the viewer the stroke asks for and lays out its surface, which starts the streaming.
	 */
	private void open(StandInUsbPen.Stroke first) throws Exception {
		// The first stroke is written before the services start, and awaitIdle requires the pen to
		// have sent it all within 5 s.
		pen = StandInUsbPen.plugIn(app, SERIAL).area(0, 64, 8192, 8192).area(1582, 128, 8192, 8192)
				.area(1, 3114, 2693, 2226);
		pen.write(first);
		penService = Robolectric.buildService(PG_Service.class).create();
		// Registering PG_Service's binder for this intent makes the app's bindService calls
		// connect straight to it.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PG_Service.class),
				new ComponentName(app, PG_Service.class), penService.get().onBind(null));
		// startCommand(0, 1) passes flags 0 and start id 1, as a started service would get.
		service = Robolectric.buildService(DOTnoteService.class).create().startCommand(0, 1);
		Intent bind = new Intent(app, DOTnoteService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, DOTnoteService.class), service.get().onBind(bind));
		shadowOf(Looper.getMainLooper()).idle();
		await("pen connected", () -> StreamManager.currentInstance().isConnected());
		assertTrue(pen.awaitIdle(5000));

		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(StreamingViewerActivity.class.getName(), intent.getComponent().getClassName());
		viewer = Robolectric.buildActivity(StreamingViewerActivity.class, intent).setup().get();
		PenStrokeSurfaceView view = viewer.penStrokeView;
		// The surface is sized 480 by 800, the same as the bitmaps render() draws into. The wait
		// accepts calibration because an overlay page produces no counted stroke.
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 480, 800);
		await("first stroke", () -> viewer.calibrating || viewer.pageStrokeManager.currentStrokes != null
				&& strokes() == 1);
	}

	/** A pen-tap link on page 0.2.1.5, over 1000..2000 both ways. */
	private void insertLink(String action, String link1) {
		PageLink link = new PageLink();
		link.pageAddress = "0.2.1.5";
		link.left = 1000;
		link.top = 1000;
		link.right = 2000;
		link.bottom = 2000;
		link.action = action;
		link.link1 = link1;
		new PenLinkerAdaptor(app).insertLink(link);
	}

	/** Strokes ended on the current page (the last one in the list is the open one). */
	private int strokes() {
		// The list's last stroke is still open, so a count of 3 means 2 ended strokes.
		return viewer.pageStrokeManager.currentStrokes.getStrokeCount() - 1;
	}

	private static StandInUsbPen.Stroke stroke(long page, int x, int y) {
		// The points are offset by (0,0), (40,30) and (80,50) from (x, y), with pressures 40, 90
		// and 20.
		return new StandInUsbPen.Stroke(page).point(x, y, 40).point(x + 40, y + 30, 90).point(x + 80, y + 50, 20);
	}

	private static long address(String position) throws Exception {
		return new Position(position).getPacked();
	}

	/** One frame of the view's render thread, on a bitmap canvas. */
	private Bitmap render(RenderMode mode) throws Exception {
		Method frame = PenStrokeSurfaceView.class.getDeclaredMethod("renderFrame", PenStrokeSurfaceView.class,
				Canvas.class, RenderMode.class, boolean.class);
		frame.setAccessible(true);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		frame.invoke(null, viewer.penStrokeView, new Canvas(bitmap), mode, false);
		return bitmap;
	}

	/** Ink pixels of a frame. */
	private static int dark(Bitmap frame) {
		int count = 0;
		for (int y = 0; y < frame.getHeight(); y++) {
			for (int x = 0; x < frame.getWidth(); x++) {
				int c = frame.getPixel(x, y);
				// A pixel counts when it is nearly opaque and dark in every channel: opaque black
				// (0,0,0) counts, but opaque blue (0,0,255) does not.
				count += Color.alpha(c) > 200 && Color.red(c) < 80 && Color.green(c) < 80 && Color.blue(c) < 80 ? 1 : 0;
			}
		}
		return count;
	}

	/** A finger on the ink view at (x, y) of the view, as the eraser takes it. */
	private void touch(float x, float y) {
		Rect shown = new Rect();
		// The event needs screen coordinates, so the view's top on screen is added to y; x is used
		// as given.
		viewer.penStrokeView.getGlobalVisibleRect(shown);
		viewer.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, shown.top + y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Each round idles the main looper and sleeps 10 ms; after 10 s the assertion fails with
		// the name of what was awaited.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
