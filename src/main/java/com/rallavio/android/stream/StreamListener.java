/*
 * Adapts the pen service's callback interface for StreamManager. A stop call asks the manager to
 * request streaming from the pen, while start and onError do nothing.
 */
package com.rallavio.android.stream;

import com.rallavio.sdk.adp601.hid.HidServiceCallback;
import com.rallavio.sdk.adp601.hid.PenDeviceType;

final class StreamListener implements HidServiceCallback {
	final StreamManager manager;

	StreamListener(StreamManager manager) {
		this.manager = manager;
	}

	@Override
	public final void stop() {
		this.manager.onStreamRequested();
	}

	@Override
	public final void start(PenDeviceType type) {
	}

	@Override
	public final void onError() {
	}
}
