package com.rallavio.sdk.adp601.hid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A cancelled Bluetooth connect leaves the service ready for the next attempt, a Bluetooth
 * report cut over two reads arrives whole, and a pen file finished before any point keeps its
 * header first.
 */
@RunWith(RobolectricTestRunner.class)
public class PG_ServiceTest {

	@Test
	public void cancelledConnectClearsTheCancel() throws Exception {
		PG_Service service = Robolectric.buildService(PG_Service.class).create().get();
		CountDownLatch failed = new CountDownLatch(1);
		// Cancel on the "Connecting to ..." dialog (PenServiceManager.resumeService).
		service.setReady();
		service.connectToAddress("00:11:22:33:44:55", new HidServiceCallback() {
			@Override
			public void start(PenDeviceType type) {
			}

			@Override
			public void stop() {
			}

			@Override
			public void onError() {
				failed.countDown();
			}
		});
		assertTrue(failed.await(10, TimeUnit.SECONDS));
		assertFalse(service.ready);
	}

	@Test
	public void bluetoothReportCutOverTwoReadsArrivesWhole() throws Exception {
		final List<String> reports = new ArrayList<String>();
		BluetoothHidClient client = new BluetoothHidClient();
		client.setListener(new HidEventListener() {
			public int onDisconnected() { return 0; }
			public int onStopped() { return 0; }
			public int onReady() { return 0; }
			public int onMessage(long l, int i, int j, String s) { return 0; }
			public int onStatus(int i) { return 0; }
			public int onReport(long timestamp, long penTip, short offsetX, short offsetY, byte force) {
				reports.add(penTip + " " + offsetX + " " + offsetY + " " + force);
				return 0;
			}
		});
		client.initialize(3);
		client.bufferCache = new Hashtable();
		client.outputStream = new ByteArrayOutputStream();
		// Request to send (next sequence 7) and device info (serial: manufacturer 5, number 7),
		// then a point (page 1, x 100.375, y 200.625 dots, force 40) whose Y is cut after its
		// first byte.
		byte[] info = new byte[26];
		info[0] = (byte) 0xA1;
		info[1] = 0x09;
		info[4] = 7;
		info[8] = 5;
		final byte[][] reads = {
				concat(new byte[] { (byte) 0xA1, 0x0D, 0x00, 0x07, 0x00 }, info),
				{ (byte) 0xA1, 0x0E, 0x23, 0x03, 0x01, 0x00, 0x45 },
				{ 0x06, 0x00, 0x00, 109, 0x07 } };
		client.inputStream = new InputStream() {
			int next = 0;

			@Override
			public int read() throws IOException {
				throw new IOException("closed");
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				if (next == reads.length) {
					throw new IOException("closed");
				}
				byte[] data = reads[next++];
				System.arraycopy(data, 0, b, off, data.length);
				return data.length;
			}
		};
		client.run();
		assertEquals(Arrays.asList("1 803 1605 40"), reports);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/** A file finished before any point holds the header, then the trailing block. */
	@Test
	public void fileFinishedWithoutPointsStartsWithItsHeader() throws Exception {
		File file = File.createTempFile("pen", ".pgc");
		PGCControl control = new PGCControl();
		assertTrue(control.open(file.getPath()));
		control.setTimestamp(7L);
		assertTrue(control.finish());
		byte[] bytes = Files.readAllBytes(file.toPath());
		assertEquals(26 + 73, bytes.length);
		assertEquals(24, bytes[3]);
		assertEquals(7, bytes[26 + 10]);
	}
}
