package com.rallavio.android.penhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;

import com.minobex.document.model.Stroke2;
import com.rallavio.android.penhub.data.DocumentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/**
 * Page view job: a page's strokes are drawn by the redraw frame onto the canvas, where the page
 * maps them, and nowhere else.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PenStrokeSurfaceViewTest {

	@Test
	public void redrawPaintsThePageStrokesWhereThePageMapsThem() {
		PenStrokeSurfaceView view = new PenStrokeSurfaceView(RuntimeEnvironment.getApplication(), null);
		view.surfaceWidth = 560;
		view.surfaceHeight = 800;
		DocumentInfo doc = new DocumentInfo();
		doc.pageWidth = 5600;
		doc.pageHeight = 7920;
		view.setDocumentInfo(doc);

		Bitmap frame = Bitmap.createBitmap(560, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		PenStrokeSurfaceView.renderFrame(view, canvas, RenderMode.ReDrawing, false);
		assertEquals(0, countDark(frame, 0, 0, 560, 800));
		int blank = frame.getPixel(400, 600);

		// A horizontal line from x 1000 to 3000 at y 2000 on a 5600 wide page: with the view 560
		// wide and the page margins of 5 and 20, it lands near x 100..300, y 198.
		view.setStrokes(line());
		PenStrokeSurfaceView.renderFrame(view, canvas, RenderMode.ReDrawing, false);

		assertTrue(countDark(frame, 110, 190, 290, 206) > 100);
		assertEquals(0, countDark(frame, 0, 0, 560, 180));
		assertEquals(0, countDark(frame, 0, 220, 560, 800));
		assertEquals(blank, frame.getPixel(400, 600));
	}

	@Test
	public void draggingATallPageAtZoomOneMovesItsStrokes() {
		// 560 wide, the page is 792 tall: taller than the 600 px view, so it scrolls at zoom 1.
		PenStrokeSurfaceView view = new PenStrokeSurfaceView(RuntimeEnvironment.getApplication(), null);
		view.surfaceWidth = 560;
		view.surfaceHeight = 600;
		view.setDocumentInfo(page());
		view.setStrokes(line());
		Bitmap frame = Bitmap.createBitmap(560, 600, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		while (view.pollCommand() != null) {
		}
		PenStrokeSurfaceView.renderFrame(view, canvas, RenderMode.ReDrawing, false);

		// Dragged up by 100 px and released; each queued frame is drawn, then the next pen stroke's.
		view.onDrag(0, -100);
		view.onDragEnd();
		for (RenderMode mode = view.pollCommand(); mode != null; mode = view.pollCommand()) {
			PenStrokeSurfaceView.renderFrame(view, canvas, mode, false);
		}
		PenStrokeSurfaceView.renderFrame(view, canvas, RenderMode.OverlayDrawing, false);

		assertTrue(countDark(frame, 110, 90, 290, 106) > 100);
		assertEquals(0, countDark(frame, 0, 180, 560, 600));
	}

	@Test
	public void pageLoadedBeforeTheSurfaceHasASizeIsDrawnAfterAHeightChange() {
		// The viewer loads the page before the surface is laid out, and again once it has a size.
		PenStrokeSurfaceView view = new PenStrokeSurfaceView(RuntimeEnvironment.getApplication(), null);
		view.setDocumentInfo(page());
		view.setBackgroundImage(null);
		view.setStrokes(line());
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 560, 800);
		view.setDocumentInfo(page());
		view.setStrokes(line());
		// Then only the height changes, as when a bar appears.
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 560, 760);

		Bitmap frame = Bitmap.createBitmap(560, 760, Bitmap.Config.ARGB_8888);
		PenStrokeSurfaceView.renderFrame(view, new Canvas(frame), RenderMode.ReDrawing, false);
		view.release();
		assertTrue(countDark(frame, 110, 190, 290, 206) > 100);
	}

	/** A 5600 x 7920 page. */
	private static DocumentInfo page() {
		DocumentInfo doc = new DocumentInfo();
		doc.pageWidth = 5600;
		doc.pageHeight = 7920;
		return doc;
	}

	/** The horizontal line of the test above, near x 100..300, y 198 in a 560 wide view. */
	private static ArrayList line() {
		Stroke2 stroke = new Stroke2();
		stroke.color = Color.BLACK;
		stroke.thickness = 4.0f;
		for (int i = 0; i <= 40; i++) {
			stroke.addSample((short) (1000 + i * 50), (short) 2000, (short) 60, 1000L + i * 10);
		}
		ArrayList strokes = new ArrayList();
		strokes.add(stroke);
		return strokes;
	}

	private static int countDark(Bitmap bitmap, int left, int top, int right, int bottom) {
		int count = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				int c = bitmap.getPixel(x, y);
				if (Color.red(c) < 80 && Color.green(c) < 80 && Color.blue(c) < 80) {
					count++;
				}
			}
		}
		return count;
	}
}
