/*
 * Service callback with start for a pen type, stop and onError.
 */
package com.rallavio.sdk.adp601.hid;

public interface HidServiceCallback {
	public void start(PenDeviceType type);
	public void stop();
	public void onError();
}
