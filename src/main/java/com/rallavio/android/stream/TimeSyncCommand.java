/*
 * Queued with type tag 17 whenever a sample's time differs from the previous one. Running it calls
 * the sink's onFlush, which takes no arguments, and returns that value.
 */
package com.rallavio.android.stream;

import com.minobex.stream.metrics.RecordSink;

final class TimeSyncCommand extends StreamCommand {
	final StreamManager callback;
	private long timestamp;

	TimeSyncCommand(StreamManager callback, long timestamp) {
		super(callback);
		this.callback = callback;
		this.timestamp = timestamp;
	}

	@Override
	protected final int getType() {
		return 17;
	}

	@Override
	protected final int execute(RecordSink sink) {
		long synctime = this.timestamp;

		return sink.onFlush();
	}
}
