package com.rallavio.android.penhub.overlay;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Calibration job: the four pen corners map onto the four corners of the view rectangle, and the
 * middle of the pen quad lands inside it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomographyTest {

	@Test
	public void penCornersMapOntoTheViewCorners() {
		Quad pen = new Quad(new PointF(1000, 1200), new PointF(5000, 1100), new PointF(900, 7000), new PointF(5200, 7100));
		Homography mapper = new Homography(pen, new Quad(new RectF(100, 100, 500, 800)));

		assertPoint(100, 100, mapper.project((short) 1000, (short) 1200));
		assertPoint(500, 100, mapper.project((short) 5000, (short) 1100));
		assertPoint(100, 800, mapper.project((short) 900, (short) 7000));
		assertPoint(500, 800, mapper.project((short) 5200, (short) 7100));

		Point2D middle = mapper.project((short) 3025, (short) 4100);
		assertEquals(300, middle.x, 20);
		assertEquals(450, middle.y, 20);
	}

	private static void assertPoint(double x, double y, Point2D point) {
		assertEquals(x, point.x, 0.01);
		assertEquals(y, point.y, 0.01);
	}
}
