/*
 * Queued with type tag 4 by StreamManager.onReady. Running it forwards to the sink's onEnd and
 * returns that value.
 */
package com.rallavio.android.stream;

import com.minobex.stream.metrics.RecordSink;

final class ReadyCommand extends StreamCommand {
	final StreamManager callback;

	ReadyCommand(StreamManager callback) {
		super(callback);
		this.callback = callback;
	}

	@Override
	protected final int getType() {
		return 4;
	}

	@Override
	protected final int execute(RecordSink sink) {
		return sink.onEnd();
	}
}
