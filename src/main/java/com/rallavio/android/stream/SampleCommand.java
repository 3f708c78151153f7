/*
 * Carries one pen sample from StreamManager.onReport, with type tag 3. When run, it forwards all
 * five fields to the sink's onRecord.
 */
package com.rallavio.android.stream;

import com.minobex.stream.metrics.RecordSink;

final class SampleCommand extends StreamCommand {
	final StreamManager callback;
	private long frameId;

	/**
	 * Package-visible so EventQueueThread.shouldFlush can read it and queue a time sync for this
	 * sample ahead of it.
	 */
	long timestamp;
	private short penX;
	private short penY;
	private byte pressure;

	SampleCommand(StreamManager callback, long frameId, long timestamp, short penX, short penY, byte pressure) {
		super(callback);
		this.callback = callback;
		this.frameId = frameId;
		this.timestamp = timestamp;
		this.penX = penX;
		this.penY = penY;
		this.pressure = pressure;
	}

	@Override
	protected final int getType() {
		return 3;
	}

	@Override
	protected final int execute(RecordSink sink) {
		return sink.onRecord(this.frameId, this.timestamp, this.penX, this.penY, this.pressure);
	}
}
