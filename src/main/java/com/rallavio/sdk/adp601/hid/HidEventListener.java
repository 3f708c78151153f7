/*
 * Pen event sink used by BluetoothHidClient, UsbHidClient and StreamEventForwarder; each method
 * returns an int status.
 */
package com.rallavio.sdk.adp601.hid;

public interface HidEventListener {
	
	int onDisconnected();
	
	int onStopped();

	int onReady();

	int onReport(long timestamp, long penTip, short offsetX, short offsetY, byte force);

	int onMessage(long l, int i, int j, String s);

	int onStatus(int i);

}
