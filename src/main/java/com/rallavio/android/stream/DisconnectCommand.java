/*
 * Queued command with type tag 18, which EventQueueThread treats specially. Running it just
 * returns the sink's getTotal value.
 */
package com.rallavio.android.stream;

import com.minobex.stream.metrics.RecordSink;

final class DisconnectCommand extends StreamCommand {
	final StreamManager callback;

	DisconnectCommand(StreamManager callback) {
		super(callback);
		this.callback = callback;
	}

	@Override
	protected final int getType() {
		return 18;
	}

	@Override
	protected final int execute(RecordSink sink) {
		return sink.getTotal();
	}
}
