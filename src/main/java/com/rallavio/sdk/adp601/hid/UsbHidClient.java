/*
 * Adapts the USB collector's callbacks to one HidEventListener the same way BluetoothHidClient
 * does: button events go to onStatus, session to onMessage, pen data to onReport, getStatus() to
 * onDisconnected, sync to onStopped and end to onReady.
 */
package com.rallavio.sdk.adp601.hid;

import android.content.Context;
import android.hardware.usb.UsbDevice;

public final class UsbHidClient extends HidUsbCollector {

	private HidEventListener listener;

	public UsbHidClient() {
		listener = null;
	}

	@Override
	public final int onButtonEvent(int i) {
		listener.onStatus(i);
		return 0;
	}

	/**
	 * Unlike the other callbacks, returns the listener's result, so StreamEventForwarder's -1 for
	 * a message with no listener reaches the collector.
	 */
	@Override
	public final int onNewSession(long l, int i, int j, String s) {
		return listener.onMessage(l, i, j, s);
	}

	@Override
	public final int onPenData(long timestamp, long penTip, short offsetX, short offsetY, byte force) {
		listener.onReport(timestamp, penTip, offsetX, offsetY, force);
		return 0;
	}

	protected final void setListener(HidEventListener hidlistener) {
		if (hidlistener == null)
			listener = null;
		else
			listener = hidlistener;
	}

	@Override
	public final int getStatus() {
		listener.onDisconnected();
		return 0;
	}

	/**
	 * HidStreamManager uses connectUsb for USB_PGD_601 and connectUsbApr for USB_TDN_101.
	 */
	public final boolean connectUsb(Context context, UsbDevice usbdevice) {
		return connect(context, usbdevice);
	}

	public final boolean connectUsbApr(Context context, UsbApr penstate, UsbDevice usbdevice) {
		return connectPen(context, penstate, usbdevice);
	}

	@Override
	public final int onSyncEvent() {
		listener.onStopped();
		return 0;
	}

	@Override
	public final int onEndEvent() {
		listener.onReady();
		return 0;
	}
}
