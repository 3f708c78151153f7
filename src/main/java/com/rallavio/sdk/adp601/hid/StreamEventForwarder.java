/*
 * Routes one client's HidEventListener calls: while the manager's active flag is set, session,
 * report, ready and disconnect events drive pgcControl and status and stopped events are dropped.
 * Otherwise each event goes to the manager's listener when one is set.
 */
package com.rallavio.sdk.adp601.hid;

import android.util.Log;

final class StreamEventForwarder implements HidEventListener {
	final HidStreamManager manager;

	StreamEventForwarder(HidStreamManager hidstreammanager) {
		manager = hidstreammanager;
	}

	@Override
	public final int onStatus(int i) {
		if (!manager.active && manager.listener != null)
			manager.listener.onStatus(i);
		return 0;
	}

	@Override
	public final int onMessage(long timestamp, int type, int minor,
			String firmware) {
		if (manager.active) {
			// Opens pgcControl for the manager's address, with usbCollector's pen serial, which
			// finish writes into the serial header.
			manager.pgcControl.open(manager.address); 
			manager.pgcControl.setTimestamp(HidStreamManager.usbCollector.serial.getValue());
			return 0;
		} else {
			if(manager.listener == null){
				// Without a listener the message returns -1 instead of 0, and UsbHidClient passes
				// that value back to its caller.
				return -1;
			}
			manager.listener.onMessage(timestamp, type, minor, firmware);
		}
		return 0;
	}

	@Override
	public final int onReport(long timestamp, long penTip, short offsetX,
			short offsetY, byte force) {
		if (manager.active)
			manager.pgcControl.addRecord(timestamp, penTip, offsetX, offsetY, force);
		else if (manager.listener != null) {
			manager.listener.onReport(timestamp, penTip, offsetX, offsetY, force);
		}
		return 0;
	}

	@Override
	public final int onReady() {
		if (manager.active)
			manager.pgcControl.commitPage();
		else if (manager.listener != null)
			manager.listener.onReady();
		return 0;
	}

	@Override
	public final int onStopped() {
		if (!manager.active && manager.listener != null) {
			manager.listener.onStopped();
		}
		return 0;
	}

	@Override
	public final int onDisconnected() {

		// Ending an active session finishes pgcControl, drops the session callback and clears
		// active, so later events go to the listener.
		if (manager.active) {
			manager.pgcControl.finish();
			if (manager.callback != null) {
				manager.callback = null;
			}
			manager.active = false;
		} else if (manager.listener != null) {
			Log.d("HidStreamManager","[SDK_601]onDisconnected] Event is not null");
			manager.listener.onDisconnected();
		}
		// State and connected are reset on every disconnect event, whether a session was active or
		// not.
		HidStreamManager.stateManager.setConnectionState(ConnectionState.DISCONNECTED);
		manager.connected = false;
		return 0;
	}

}
