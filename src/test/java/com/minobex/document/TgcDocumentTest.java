/*
 * Writes TGC records in memory and checks that TgcDocument closes a stroke at each end record and
 * groups strokes into pages by page id. It also checks that the pen serial from the sync record
 * and the recorded times reach the strokes.
 */
package com.minobex.document;

import static org.junit.Assert.assertEquals;

import com.minobex.document.model.Page;
import com.minobex.document.model.Stroke2;
import com.minobex.document.model.StrokeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * TGC job: records in the layout RecordParser reads (id byte, a short, then the body: 2 sync, 3
 * point, 4 stroke end) become pages of strokes.
 */
@RunWith(RobolectricTestRunner.class)
public class TgcDocumentTest {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	/**
	 * Sync record: id 2, a zero short, a short of 1, a zero long, and then the pen serial.
	 */
	private void sync(long penSerial) throws IOException {
		out.writeByte(2);
		out.writeShort(0);
		out.writeShort(1);
		out.writeLong(0L);
		out.writeLong(penSerial);
	}

	/**
	 * Point record with time 0, for tests that don't check times.
	 */
	private void point(long pageId, int x, int y, int pressure) throws IOException {
		point(0L, pageId, x, y, pressure);
	}

	/**
	 * Point record: id 3, a zero short, the time, the page id, x, y, and a single pressure byte.
	 */
	private void point(long time, long pageId, int x, int y, int pressure) throws IOException {
		out.writeByte(3);
		out.writeShort(0);
		out.writeLong(time);
		out.writeLong(pageId);
		out.writeShort(x);
		out.writeShort(y);
		out.writeByte(pressure);
	}

	/**
	 * End record, which closes the open stroke.
	 */
	private void end() throws IOException {
		out.writeByte(4);
		out.writeShort(0);
	}

	@Test
	public void recordsBecomePagesOfStrokes() throws Exception {
		sync(2L);
		// Two strokes on page 500 are separated by one on page 100. The asserts expect both
		// page-500 strokes in one session of one page.
		point(500L, 300, 400, 60);
		point(500L, 310, 410, 61);
		end();
		point(100L, 256, 257, 10);
		end();
		point(500L, 600, 700, 62);
		end();

		TgcDocument doc = new TgcDocument(new ByteArrayInputStream(bytes.toByteArray()));

		// Here the page with address 100 comes first although its record was written later.
		assertEquals(2, doc.pageCount());
		Page first = doc.getPage(0);
		assertEquals(100L, first.getPageAddress());
		assertEquals(1, first.getStrokeList(0).getStrokeCount());
		Page second = doc.getPage(1);
		assertEquals(500L, second.getPageAddress());
		assertEquals(2L, second.getPenSerial());
		StrokeSession session = second.getStrokeList(0);
		assertEquals(2, session.getStrokeCount());
		Stroke2 stroke = session.getStroke(0);
		assertEquals(2, stroke.getPointCount());
		// x and y come back 255 lower (310 becomes 55, 410 becomes 155), while pressure is kept as
		// recorded.
		assertEquals(55, stroke.getPoint(1).xPos);
		assertEquals(155, stroke.getPoint(1).yPos);
		assertEquals(61, stroke.getPoint(1).pressure);
		assertEquals(345, session.getStroke(1).getPoint(0).xPos);
	}

	@Test
	public void strokesKeepTheRecordedTimes() throws Exception {
		sync(2L);
		point(5000L, 500L, 300, 400, 60);
		point(5040L, 500L, 310, 410, 61);
		end();

		Stroke2 stroke = new TgcDocument(new ByteArrayInputStream(bytes.toByteArray())).getPage(0).getStrokeList(0).getStroke(0);

		// The stroke keeps its first point's time, and each point's distance is the time since
		// then: 5040 - 5000 = 40.
		assertEquals(5000L, stroke.time);
		assertEquals(40, stroke.getPoint(1).distance);
	}
}
