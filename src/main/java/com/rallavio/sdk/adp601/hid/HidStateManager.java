/*
 * Singleton holding one shared PenStatus whose connection state and device type the static setters
 * overwrite; getInstance() must run first, because the setters and getState() use the static state
 * it creates.
 */
package com.rallavio.sdk.adp601.hid;

public final class HidStateManager {

	private static HidStateManager hidStateManager = null;
	private static PenStatus state = null;

	/**
	 * Public, and replaces the static state, so each new instance discards the previous status.
	 */
	public HidStateManager() { // 생성자
		state = new PenStatus();
	}
	
	public static HidStateManager getInstance() {
		if(hidStateManager == null) {
			hidStateManager = new HidStateManager();
		}
		return hidStateManager;
	}
	
	public static void setConnectionState(ConnectionState sta) {
		state.connectionState = sta;
	}
	
	public static void setConnectionType(PenDeviceType type) {
		state.deviceType = type;
	}

	public static PenStatus getState() {
		return state;
	}

}
