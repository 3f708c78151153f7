package com.rallavio.sdk.adp601.hid;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Parcelable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.shadows.ShadowUsbRequest;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the pen maker's USB HID pen (PGD-601, vendor 0x1E61, product 0x1F00), for tests and
 * the start runner. It plugs into Robolectric's USB host and answers the app the way the pen does:
 * it asks to send (report 0x0D), sends its device info (0x09) when the app requests it, and after
 * the app's clear-to-send sends the strokes it was given as pen-down (0x0F 05), point (0x0E) and
 * pen-up (0x0F 06) reports, one report for each read the app queues on the interrupt endpoint.
 *
 * Use: run with {@code @Config(shadows = {StandInUsbPen.Host.class, StandInUsbPen.Link.class,
 * StandInUsbPen.Request.class})},
 * then {@code StandInUsbPen pen = StandInUsbPen.plugIn(context, serial).area(0, 64, 8192, 8192);
 * pen.write(new StandInUsbPen.Stroke(pageAddress).point(x, y, force));} and later
 * {@code pen.unplug(context)}. Page addresses are packed as HidParser reports them (segment &lt;&lt; 40 |
 * shelf &lt;&lt; 24 | book &lt;&lt; 12 | page); x and y are in the units HidParser reports (eighths of a
 * dot within the page) and force in its 0..126 scale.
 */
public final class StandInUsbPen {
	private static final int VENDOR_ID = 0x1E61;
	private static final int PRODUCT_ID = 0x1F00;
	private static final Map<String, StandInUsbPen> plugged = new HashMap<String, StandInUsbPen>();
	private static int nextDeviceNumber = 2;

	private final UsbDevice device;
	private final long serial;
	private final Map<Integer, int[]> areas = new HashMap<Integer, int[]>();
	private final List<Stroke> pending = new ArrayList<Stroke>();
	private final ArrayDeque<byte[]> outgoing = new ArrayDeque<byte[]>();
	private Link link = null;
	private boolean infoSent = false;
	private boolean hostWaiting = false;
	private boolean unplugged = false;
	private byte seq = 0;

	private StandInUsbPen(UsbDevice device, long serial) {
		this.device = device;
		this.serial = serial;
	}

	/**
	 * Attaches a pen with the given serial (manufacturer &lt;&lt; 32 | sequence number) to the USB host,
	 * with permission granted, and broadcasts the attach as the platform does.
	 */
	public static synchronized StandInUsbPen plugIn(Context context, long serial) {
		UsbEndpoint in = new UsbEndpoint(0x81, 3, 64, 1);
		UsbInterface hid = new UsbInterface(0, 0, "HID", 3, 0, 0);
		hid.setEndpoints(new Parcelable[] { in });
		UsbConfiguration configuration = new UsbConfiguration(1, "pen", 0x80, 50);
		configuration.setInterfaces(new Parcelable[] { hid });
		String name = "/dev/bus/usb/001/" + String.format("%03d", nextDeviceNumber++);
		UsbDevice device = new UsbDevice.Builder(name, VENDOR_ID, PRODUCT_ID, 0, 0, 0, "Pen", "PGD-601", "1.0",
				new UsbConfiguration[] { configuration }, null, false, false, false, false, false).build(new SerialReader(serial));
		StandInUsbPen pen = new StandInUsbPen(device, serial);
		plugged.put(name, pen);
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		((ShadowUsbManager) Shadow.extract(manager)).addOrUpdateUsbDevice(device, true);
		context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		return pen;
	}

	/**
	 * Removes the pen from the host: it answers no more transfers, and the detach is broadcast.
	 */
	public void unplug(Context context) {
		synchronized (StandInUsbPen.class) {
			plugged.remove(device.getDeviceName());
		}
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		((ShadowUsbManager) Shadow.extract(manager)).removeUsbDevice(device);
		synchronized (this) {
			unplugged = true;
		}
		context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
	}

	/**
	 * Declares the page layout of one area of the dot paper: pages per book, and the page width
	 * and height in dots.
	 */
	public synchronized StandInUsbPen area(int area, int pagesPerBook, int pageWidth, int pageHeight) {
		areas.put(area, new int[] { pagesPerBook, pageWidth, pageHeight });
		return this;
	}

	/**
	 * Queues strokes; the pen asks to send them as soon as it is connected.
	 */
	public synchronized void write(Stroke... strokes) {
		for (Stroke stroke : strokes) {
			pending.add(stroke);
		}
		if (link != null && infoSent) {
			send(requestToSend());
		}
	}

	/**
	 * Waits until every stroke has been sent and the app, done with the last report, reads again.
	 */
	public synchronized boolean awaitIdle(long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!(link != null && pending.isEmpty() && outgoing.isEmpty() && hostWaiting)) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			wait(left);
		}
		return true;
	}

	private synchronized void attach(Link newLink) {
		link = newLink;
		link.pen = this;
		infoSent = false;
		hostWaiting = false;
		outgoing.clear();
		send(requestToSend());
	}

	private synchronized void detach(Link closed) {
		if (link == closed) {
			link = null;
		}
		notifyAll();
	}

	/**
	 * The app's read on the interrupt IN endpoint: the pen's next report, waiting until it has one;
	 * null once the connection is closed.
	 */
	private synchronized byte[] nextReport(Link from) throws InterruptedException {
		while (link == from) {
			byte[] report = unplugged ? null : outgoing.poll();
			if (report != null) {
				hostWaiting = false;
				return report;
			}
			hostWaiting = true;
			notifyAll();
			wait();
		}
		return null;
	}

	private void send(byte[] report) {
		outgoing.add(report);
		notifyAll();
	}

	/**
	 * The app's output reports (HID SET_REPORT, report 0x14): 0x00 asks for the device info,
	 * 0x01 answers a request to send (0x01 asks the pen to start over, else clear to send).
	 */
	private synchronized int onOutputReport(byte[] data, int length) {
		if (unplugged) {
			return -1;
		}
		if (length >= 2 && data[0] == 0x14) {
			if (data[1] == 0x00) {
				send(deviceInfo());
				infoSent = true;
				if (!pending.isEmpty()) {
					send(requestToSend());
				}
			} else if (data[1] == 0x01 && length >= 3) {
				if (data[2] == 0x01) {
					send(requestToSend());
				} else {
					for (Stroke stroke : pending) {
						encode(stroke);
					}
					pending.clear();
				}
			}
		}
		return length;
	}

	private byte[] requestToSend() {
		return new byte[] { 0x0D, 0x00, seq };
	}

	private byte[] deviceInfo() {
		byte[] report = new byte[25];
		report[0] = 0x09;
		for (int i = 0; i < 8; i++) {
			report[3 + i] = (byte) (serial >> (8 * i));
		}
		report[21] = (byte) VENDOR_ID;
		report[22] = (byte) (VENDOR_ID >> 8);
		report[23] = (byte) PRODUCT_ID;
		report[24] = (byte) (PRODUCT_ID >> 8);
		return report;
	}

	private void encode(Stroke stroke) {
		int area = (int) ((stroke.pageAddress >> 40) & 0xFFF);
		int[] layout = areas.get(area);
		if (layout == null) {
			throw new IllegalStateException("no layout for area " + area);
		}
		long shelf = (stroke.pageAddress >> 24) & 0xFFFF;
		long book = (stroke.pageAddress >> 12) & 0xFFF;
		long page = stroke.pageAddress & 0xFFF;
		send(new byte[] { 0x0F, 0x05, seq++ });
		for (int[] point : stroke.points) {
			long dotX = book * layout[0] * layout[1] + page * layout[1] + (point[0] >> 3);
			long dotY = shelf * layout[2] + (point[1] >> 3);
			long rawX = ((((long) (area % 48)) << 23 | dotX) << 3) | (point[0] & 7);
			long rawY = ((((long) (area / 48)) << 23 | dotY) << 3) | (point[1] & 7);
			byte[] report = new byte[11];
			report[0] = 0x0E;
			for (int i = 0; i < 4; i++) {
				report[1 + i] = (byte) (rawX >> (8 * i));
				report[5 + i] = (byte) (rawY >> (8 * i));
			}
			report[9] = (byte) rawPressure(point[2]);
			report[10] = seq++;
			send(report);
		}
		send(new byte[] { 0x0F, 0x06, seq++ });
	}

	/**
	 * The pen reports pressure as 160 minus the sensor steps, 0.7875 force units per step.
	 */
	private static int rawPressure(int force) {
		for (int steps = 0; steps <= 160; steps++) {
			if ((int) ((float) (steps * 0.7875D) + 0.5D) == force) {
				return 160 - steps;
			}
		}
		throw new IllegalArgumentException("force out of range: " + force);
	}

	/**
	 * One stroke on one page: points (x, y, force) in order.
	 */
	public static final class Stroke {
		final long pageAddress;
		final List<int[]> points = new ArrayList<int[]>();

		public Stroke(long pageAddress) {
			this.pageAddress = pageAddress;
		}

		public Stroke point(int x, int y, int force) {
			points.add(new int[] { x, y, force });
			return this;
		}
	}

	/**
	 * Answers the platform's serial number query for the device.
	 */
	private static final class SerialReader extends IUsbSerialReader.Stub {
		private final String serialNumber;

		SerialReader(long serial) {
			this.serialNumber = Long.toHexString(serial);
		}

		@Override
		public String getSerial(String packageName) {
			return serialNumber;
		}
	}

	/**
	 * USB host side: hands every connection opened to a plugged stand-in pen to that pen.
	 */
	@Implements(UsbManager.class)
	public static class Host extends ShadowUsbManager {
		@Implementation
		@Override
		protected UsbDeviceConnection openDevice(UsbDevice device) {
			UsbDeviceConnection connection = super.openDevice(device);
			StandInUsbPen pen;
			synchronized (StandInUsbPen.class) {
				pen = plugged.get(device.getDeviceName());
			}
			if (pen != null) {
				pen.attach((Link) Shadow.extract(connection));
			}
			return connection;
		}
	}

	/**
	 * Connection side: control transfers reach the pen, and closing the connection ends the read
	 * still waiting, as on a device.
	 */
	@Implements(UsbDeviceConnection.class)
	public static class Link extends ShadowUsbDeviceConnection {
		volatile StandInUsbPen pen = null;
		volatile boolean closed = false;
		private UsbRequest lastRequest = null;

		boolean isPenLink() {
			return pen != null || closed;
		}

		@Implementation
		@Override
		protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
			if (!isPenLink()) {
				return super.controlTransfer(requestType, request, value, index, buffer, length, timeout);
			}
			StandInUsbPen current = pen;
			if (closed) {
				return -1;
			}
			if (requestType == 0x21 && request == 9) {
				return current.onOutputReport(buffer, length);
			}
			return length;
		}

		@Implementation
		@Override
		protected UsbRequest requestWait() {
			if (!isPenLink()) {
				return super.requestWait();
			}
			return closed ? null : lastRequest;
		}

		@Implementation
		protected void close() {
			closed = true;
			StandInUsbPen current = pen;
			if (current != null) {
				current.detach(this);
			}
		}
	}

	/**
	 * Read requests on a pen's connection take the pen's reports.
	 */
	@Implements(UsbRequest.class)
	public static class Request extends ShadowUsbRequest {
		@RealObject
		private UsbRequest realRequest;
		private Link link = null;

		@Implementation
		@Override
		protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
			Link candidate = (Link) Shadow.extract(connection);
			if (!candidate.isPenLink()) {
				return super.initialize(connection, endpoint);
			}
			link = candidate;
			return !candidate.closed;
		}

		@Implementation
		@Override
		protected boolean queue(ByteBuffer buffer, int length) {
			if (link == null) {
				return super.queue(buffer, length);
			}
			StandInUsbPen current = link.pen;
			byte[] report = null;
			try {
				report = current == null ? null : current.nextReport(link);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (report == null) {
				return false;
			}
			buffer.put(report, 0, Math.min(length, report.length));
			link.lastRequest = realRequest;
			return true;
		}
	}
}
