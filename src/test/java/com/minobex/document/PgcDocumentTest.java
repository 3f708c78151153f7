/*
 * Builds a PGC byte stream in memory and checks that PgcDocument turns it into pages of strokes.
 * BitWriter packs raw bits and canonical Huffman codes from HuffmanTrees. stf uses it to lay out
 * one STF block of strokes. The test wraps two such blocks in page records behind a file header
 * and adds one property. It then reads back page addresses, the pen serial, point counts,
 * coordinates, pressures and times.
 */
package com.minobex.document;

import static org.junit.Assert.assertEquals;

import com.minobex.document.decoder.HuffmanTrees;
import com.minobex.document.model.Page;
import com.minobex.document.model.Stroke2;
import com.minobex.document.model.StrokePoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * PGC job: a .pgc (header, page records with STF data coded with the stand-in Huffman tables,
 * a serial property) becomes pages of strokes.
 */
@RunWith(RobolectricTestRunner.class)
public class PgcDocumentTest {

	/** Writes bits most significant first, and Huffman codes of the tables' canonical form. */
	private static final class BitWriter {
		/**
		 * Receives each whole byte once eight bits have gathered in current.
		 */
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		/**
		 * Holds the bits not yet written, with the newest as the lowest bit; used counts them and
		 * stays between 0 and 7 between calls.
		 */
		private int current;
		private int used;

		/**
		 * Writes the low count bits of value, highest first, so bits(400, 16) adds the bytes 0x01
		 * and 0x90.
		 */
		void bits(long value, int count) {
			for (int i = count - 1; i >= 0; i--) {
				current = (current << 1) | (int) ((value >> i) & 1);
				if (++used == 8) {
					out.write(current);
					current = 0;
					used = 0;
				}
			}
		}

		/**
		 * Looks value up in a table laid out as groups of {code length, value count minus one,
		 * values...} that ends at a zero length, and writes its canonical code. Codes of one
		 * length are consecutive, and each longer length shifts the next free code left by the
		 * difference. Example: a group {2, 1, a, b} gives a=00 and b=01; a following group of
		 * length 3 then starts at (0+2)<<1 = 4, so its first value is 100.
		 */
		void code(byte[] tree, int value) {
			int index = 0;
			int length = 0;
			long first = 0;
			while (tree[index] != 0) {
				first <<= tree[index] - length;
				length = tree[index];
				int count = tree[index + 1] + 1;
				for (int j = 0; j < count; j++) {
					// Table bytes are signed, so a value of -1 matches a stored byte 0xFF.
					if (tree[index + 2 + j] == value) {
						bits(first + j, length);
						return;
					}
				}
				first += count;
				index += count + 2;
			}
			throw new IllegalArgumentException("no code for " + value);
		}

		/**
		 * Pads the last partial byte with zero bits so the next field starts on a byte boundary.
		 */
		void align() {
			while (used != 0) {
				bits(0, 1);
			}
		}

		byte[] bytes() {
			align();
			return out.toByteArray();
		}
	}

	/** One STF block: each stroke is {timeDelta, firstForce, x0, y0, x1, y1, ...}. */
	private static byte[] stf(int[][] strokes) {
		// Block header: the bytes 1 and 0, the tag text, a zero byte, and then the time rate.
		BitWriter w = new BitWriter();
		w.bits(1, 8);
		w.bits(0, 8);
		for (byte b : "Anoto STF v1.0".getBytes(StandardCharsets.US_ASCII)) {
			w.bits(b, 8);
		}
		w.bits(0, 8);
		w.bits(100, 8); // time units per second
		// Each stroke begins with a partition byte, an 8-bit time delta, a 16-bit start x and y,
		// and the first force as a Huffman code.
		for (int[] s : strokes) {
			w.bits(0, 8); // partition: 8-bit time delta, no action
			w.bits(s[0], 8);
			w.bits(s[2], 16);
			w.bits(s[3], 16);
			w.code(HuffmanTrees.firstForceTree(), s[1]);
			// Each further point is written as header code 1, time code 2, the absolute-coordinate
			// marker, raw 16-bit x and y, and a force change of -1. At 100 units per second, two
			// points add up to 4 units, which is the 40 the test expects at the last point.
			for (int p = 4; p < s.length; p += 2) {
				w.code(HuffmanTrees.headerTree(), 1);
				w.code(HuffmanTrees.timeTree(), 2);
				w.code(HuffmanTrees.xyHeaderTree(), 1); // absolute coordinates
				w.bits(s[p], 16);
				w.bits(s[p + 1], 16);
				w.code(HuffmanTrees.forceTree(), -1);
			}
			w.code(HuffmanTrees.headerTree(), 1);
			w.code(HuffmanTrees.timeTree(), 0); // stroke end
			// Every stroke ends byte-aligned. A stroke with no further points, such as {10, 30,
			// 500, 600}, gets only the end code.
			w.align();
		}
		w.bits(0x80, 8);
		return w.bytes();
	}

	@Test
	public void pagesOfStrokesAreRead() throws Exception {
		// The block written first gets page address 900 and the one written second gets 300.
		byte[] later = stf(new int[][] { { 10, 20, 300, 400, 310, 420, 330, 450 }, { 10, 30, 500, 600 } });
		byte[] earlier = stf(new int[][] { { 5, 10, 1000, 1100, 1001, 1102 } });

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(1);
		out.writeByte(0);
		out.writeShort(24);
		out.writeLong(-1L);
		out.writeShort(0);
		// Matches the page record below: 8 (long address) + 4 (int length) + 1 (byte) + 2 (short)
		// = 15.
		out.writeShort(15); // page header size
		out.writeShort(2); // pidget header size
		out.writeShort(2); // property header size
		out.writeShort(1); // value header size
		out.writeShort(2); // pages
		out.writeShort(1); // properties
		// Page records follow in file order: the address, the STF length, one zero byte and one
		// zero short, and then the STF bytes.
		for (Object[] block : new Object[][] { { 900L, later }, { 300L, earlier } }) {
			byte[] data = (byte[]) block[1];
			out.writeLong((Long) block[0]);
			out.writeInt(data.length);
			out.writeByte(0);
			out.writeShort(0);
			out.write(data);
		}
		// The id short and the type byte match the property and value header sizes of 2 and 1.
		out.writeShort(0); // property 0: pen serial, a long value
		out.writeByte(5);
		out.writeLong(2L);

		PgcDocument doc = new PgcDocument(new ByteArrayInputStream(bytes.toByteArray()));

		// Pages come back by ascending address, so 300 is first although it was written second.
		assertEquals(2, doc.pageCount());
		Page first = doc.getPage(0);
		assertEquals(300L, first.getPageAddress());
		assertEquals(2L, first.getPenSerial());
		Page second = doc.getPage(1);
		assertEquals(900L, second.getPageAddress());
		assertEquals(2, second.getStrokeList(0).getStrokeCount());

		Stroke2 stroke = second.getStrokeList(0).getStroke(0);
		assertEquals(3, stroke.getPointCount());
		StrokePoint start = stroke.getPoint(0);
		// Coordinates come back 255 lower: 300 becomes 45 and 400 becomes 145, and the last point
		// 330,450 becomes 75,195.
		assertEquals(45, start.xPos);
		assertEquals(145, start.yPos);
		// The first force of 20 reads as pressure 40, and the two -1 force changes bring it down
		// to 36.
		assertEquals(40, start.pressure);
		StrokePoint last = stroke.getPoint(2);
		assertEquals(75, last.xPos);
		assertEquals(195, last.yPos);
		assertEquals(36, last.pressure);
		assertEquals(40, last.distance); // 4 units at 100 per second
		assertEquals(1, second.getStrokeList(0).getStroke(1).getPointCount());
		// The 1001 in the other block reads as 746, the same shift of 255.
		assertEquals(746, first.getStrokeList(0).getStroke(0).getPoint(1).xPos);
	}
}
