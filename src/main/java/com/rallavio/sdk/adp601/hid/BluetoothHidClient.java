/*
 * Adapts the Bluetooth connection's callbacks to one HidEventListener: button events become
 * onStatus, session events onMessage, pen data onReport, getStatus() onDisconnected, sync
 * onStopped and end onReady, and each returns 0 whatever the listener returns.
 */
package com.rallavio.sdk.adp601.hid;

public final class BluetoothHidClient extends BluetoothHidConnection {

	private HidEventListener listener;

	public BluetoothHidClient() {
		listener = null;
	}

	@Override
	public final int onButtonEvent(int i) {
		listener.onStatus(i);
		return 0;
	}

	@Override
	public final int onNewSession(long l, int i, int j, String s) {
		listener.onMessage(l, i, j, s);
		return 0;
	}

	@Override
	public final int onPenData(long timestamp, long penTip, short offsetX,
			short offsetY, byte force) {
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
	 * Package-private entry used by HidStreamManager.connectBluetooth; it blocks until connect()
	 * has finished its socket setup.
	 */
	final boolean connectAddress(String s) {
		return connect(s);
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
