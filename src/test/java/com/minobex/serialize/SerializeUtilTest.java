/*
 * Saves pages to .xds files in a temporary folder and loads them back, comparing toString output
 * and a few stroke fields. It also checks that saving one page to the same file twice doesn't
 * double its strokes.
 */
package com.minobex.serialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.document.model.Page;
import com.minobex.document.model.Stroke2;
import com.minobex.document.model.StrokeSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Page job: a page (.xds) with strokes saved by SerializeUtil is loaded back equal.
 */
@RunWith(RobolectricTestRunner.class)
public class SerializeUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pageWithStrokesRoundTrips() throws Exception {
		Page page = new Page();
		page.setPageAddress(0x1234567890L);
		page.setDeviceId("pen-1");
		page.setSessionId("session-1");
		StrokeSession session = new StrokeSession();
		session.deviceId = "pen-1";
		session.sessionId = "session-1";
		for (int s = 0; s < 2; s++) {
			Stroke2 stroke = new Stroke2();
			stroke.thickness = 3.5f;
			for (int p = 0; p < 3; p++) {
				// Sample p of stroke s has x 100+10s+p, y 200+p, pressure 40+p and time
				// 5000+100s+7p; for s=1 and p=2 that gives x 112 and time 5114.
				stroke.addSample((short) (100 + 10 * s + p), (short) (200 + p), (short) (40 + p), 5000L + 100 * s + 7 * p);
			}
			session.addStroke(stroke);
		}
		page.addStrokeList(session);
		page.setPenSerial(2L);
		// The page's text before saving is the reference the loaded page must reproduce.
		String expected = page.toString();

		File file = new File(folder.getRoot(), "1234567890.xds");
		assertTrue(SerializeUtil.save(file, page));

		Page loaded = new Page();
		// load fills the Page passed in and reports success as a boolean, using a fresh
		// SerializeState for each load.
		assertTrue(SerializeUtil.load(file, new SerializeState(), loaded));
		assertEquals(expected, loaded.toString());
		assertEquals(2, loaded.getStrokeList(0).getStrokeCount());
		Stroke2 second = loaded.getStrokeList(0).getStroke(1);
		assertEquals(3.5f, second.thickness, 0f);
		assertEquals(112, second.getPoint(2).xPos);
		// Distance is the time since the stroke's first sample: 5114 - 5100 = 14.
		assertEquals(14, second.getPoint(2).distance);
	}

	@Test
	public void pageSavedTwiceKeepsItsStrokes() throws Exception {
		Stroke2 stroke = new Stroke2();
		stroke.addSample((short) 100, (short) 200, (short) 40, 5000L);
		StrokeSession session = new StrokeSession();
		session.addStroke(stroke);
		Page page = new Page();
		page.addStrokeList(session);
		File file = new File(folder.getRoot(), "twice.xds");
		assertTrue(page.saveFile(file));
		// This is the second save to the same file; the load below must still find one stroke, not
		// two.
		assertTrue(page.saveFile(file));

		Page loaded = new Page();
		assertTrue(SerializeUtil.load(file, new SerializeState(), loaded));
		assertEquals(1, loaded.getStrokeList(0).getStrokeCount());
	}
}
