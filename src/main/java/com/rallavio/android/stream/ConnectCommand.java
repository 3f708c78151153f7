/*
 * Queued command with type tag 2, which EventQueueThread.shouldFlush puts at the head of the
 * queue. When the worker runs it, only the session id reaches the sink's onSync, and that result
 * is returned.
 */
package com.rallavio.android.stream;

import com.minobex.stream.metrics.RecordSink;

final class ConnectCommand extends StreamCommand {
	final StreamManager callback;
	private short flag;
	private long time;
	private long sessionId;

	ConnectCommand(StreamManager callback, short flag, long time, long sessionId) {
		super(callback);
		this.callback = callback;
		this.flag = flag;
		this.time = time;
		this.sessionId = sessionId;
	}

	@Override
	protected final int getType() {
		return 2;
	}

	@Override
	protected final int execute(RecordSink sink) {
		short reserved0 = this.flag;
		long reserved1 = this.time;

		return sink.onSync(this.sessionId);
	}
}
