/*
 * Drives StandInUsbPen through the app's services and checks what reaches a RecordingSink
 * registered on StreamManager. Each test plugs in the pen and queues strokes. startService then
 * creates PG_Service, registers its binder for the binding intent, and starts DOTnoteService.
 * await polls a condition while pumping the main looper. The fields service and penService hold
 * the current services for stopService to destroy after each test. The sink turns each callback
 * into an event name, so a test can compare the callback order as a list.
 */
package com.rallavio.android.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.minobex.stream.metrics.RecordSink;
import com.rallavio.android.DOTnoteService;
import com.rallavio.android.penhub.activity.StreamingViewerActivity;
import com.rallavio.sdk.adp601.hid.PG_Service;
import com.rallavio.sdk.adp601.hid.StandInUsbPen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The USB pen through the app's own service chain: DOTnoteService, StreamManager, PenServiceManager
 * and PG_Service, with the stand-in pen on Robolectric's USB host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { StandInUsbPen.Host.class, StandInUsbPen.Link.class, StandInUsbPen.Request.class })
public class UsbPenStreamTest {
	/** Manufacturer 5, sequence number 7. */
	private static final long SERIAL = (5L << 32) | 7;
	/** Segment 0, shelf 2, book 1, page 5. */
	private static final long PAGE = (2L << 24) | (1L << 12) | 5;

	private final Application app = RuntimeEnvironment.getApplication();
	// Reassigned after Bluetooth goes off, so stopService destroys only the latest PG_Service.
	private ServiceController<PG_Service> penService;
	private ServiceController<DOTnoteService> service;

	// The null checks cover a test that fails before startService runs. Idling afterwards lets
	// work posted during destroy finish before the next test.
	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
		if (penService != null) {
			penService.destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void strokeFromUsbPenReachesTheSink() throws Exception {
		// PAGE has segment 0, so encode finds this layout: 64 pages per book, 8192 by 8192 dots.
		// Without it, encode throws IllegalStateException.
		StandInUsbPen pen = StandInUsbPen.plugIn(app, SERIAL).area(0, 64, 8192, 8192);
		// Written before the service starts. The pen only asks to send once it has been opened and
		// has sent its device info.
		pen.write(new StandInUsbPen.Stroke(PAGE).point(800, 1200, 40).point(816, 1230, 90).point(843, 1251, 20));
		// Lower bound for the first record's timestamp.
		long start = System.currentTimeMillis();
		StreamManager manager = startService();
		await("pen connected", manager::isConnected);
		// True once every queued stroke has been sent and the app is reading again.
		assertTrue(pen.awaitIdle(5000));

		// The stroke's end opens the streaming viewer, which then registers its sink.
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals(StreamingViewerActivity.class.getName(), viewer.getComponent().getClassName());
		RecordingSink sink = new RecordingSink();
		manager.setCallback(sink);
		await("stroke end", () -> sink.events.contains("end"));

		assertEquals(Arrays.asList("sync " + SERIAL, "flush", "record", "record", "record", "end"), sink.events);
		// StreamManager moves both coordinates by -255.
		int[][] expected = { { 800, 1200, 40 }, { 816, 1230, 90 }, { 843, 1251, 20 } };
		long previous = start;
		for (int i = 0; i < expected.length; i++) {
			long[] record = sink.records.get(i);
			// Timestamps never go backwards and fall between the start and now.
			assertTrue(record[0] >= previous && record[0] <= System.currentTimeMillis());
			previous = record[0];
			assertEquals(PAGE, record[1]);
			assertEquals(expected[i][0] - 255, record[2]);
			assertEquals(expected[i][1] - 255, record[3]);
			assertEquals(expected[i][2], record[4]);
		}
	}

	@Test
	public void disconnectAndUnplugEndTheSession() throws Exception {
		StandInUsbPen pen = StandInUsbPen.plugIn(app, SERIAL).area(0, 64, 8192, 8192);
		pen.write(new StandInUsbPen.Stroke(PAGE).point(80, 120, 60));
		StreamManager manager = startService();
		await("pen connected", manager::isConnected);
		assertTrue(pen.awaitIdle(5000));
		RecordingSink sink = new RecordingSink();
		manager.setCallback(sink);
		await("stroke end", () -> sink.events.contains("end"));

		// The menu's disconnect (message 118) calls disableStream.
		service.get().disableStream();
		await("disconnect", () -> sink.events.contains("disconnect"));
		// Taken inside getTotal, so StreamManager already reports disconnected when the sink is
		// told.
		assertEquals(Boolean.FALSE, sink.connectedAtDisconnect);

		// The device monitor connects the pen again while it stays plugged in; unplugging ends it.
		await("pen connected again", manager::isConnected);
		pen.unplug(app);
		// Exactly two getTotal calls: one for the menu disconnect and one for the unplug.
		await("second disconnect", () -> Collections.frequency(sink.events, "disconnect") == 2);
		assertEquals(Boolean.FALSE, sink.connectedAtDisconnect);
		assertFalse(service.get().isConnected());
	}

	@Test
	public void penConnectsAfterBluetoothOffAndOn() throws Exception {
		startService();
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// PG_Service stopped itself; the platform creates a new one for the next binding.
		penService = Robolectric.buildService(PG_Service.class).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PG_Service.class),
				new ComponentName(app, PG_Service.class), penService.get().onBind(null));
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		shadowOf(Looper.getMainLooper()).idle();

		// The pen is plugged in only after Bluetooth is back on, against the new PG_Service.
		StandInUsbPen pen = StandInUsbPen.plugIn(app, SERIAL).area(0, 64, 8192, 8192);
		pen.write(new StandInUsbPen.Stroke(PAGE).point(80, 120, 60));
		await("pen connected", () -> service.get().isConnected());
	}

	/**
	 * Starts the service as MainActivity does; PG_Service answers PenServiceManager's binding as
	 * the platform would.
	 */
	private StreamManager startService() {
		penService = Robolectric.buildService(PG_Service.class).create();
		// The binding must be registered before DOTnoteService starts, since starting it leads to
		// PenServiceManager's bind.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PG_Service.class),
				new ComponentName(app, PG_Service.class), penService.get().onBind(null));
		service = Robolectric.buildService(DOTnoteService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return StreamManager.currentInstance();
	}

	private static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Each pass idles the main looper so posted callbacks run, then sleeps 10 ms so other
		// threads, such as the USB reads, can progress. The assert fails once 10 s have passed.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	// getTotal is logged as "disconnect" and getCount as "count". The lists are synchronized
	// wrappers because the test thread reads them while the sink appends to them.
	private static final class RecordingSink implements RecordSink {
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		final List<long[]> records = Collections.synchronizedList(new ArrayList<long[]>());
		volatile Boolean connectedAtDisconnect = null;

		@Override
		public int getTotal() {
			connectedAtDisconnect = StreamManager.currentInstance().isConnected();
			events.add("disconnect");
			return 0;
		}

		@Override
		public int getCount() {
			events.add("count");
			return 0;
		}

		@Override
		public int onSync(long sessionId) {
			events.add("sync " + sessionId);
			return 0;
		}

		@Override
		public int onRecord(long time, long pageAddress, short x, short y, byte pressure) {
			// x, y and pressure are widened to long so all five values fit one array.
			records.add(new long[] { time, pageAddress, x, y, pressure });
			events.add("record");
			return 0;
		}

		@Override
		public int onEnd() {
			events.add("end");
			return 0;
		}

		@Override
		public int onFlush() {
			events.add("flush");
			return 0;
		}
	}
}
