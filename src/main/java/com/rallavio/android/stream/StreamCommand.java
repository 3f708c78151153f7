/*
 * Base of every queued command. getType returns the tag EventQueueThread branches on, and execute
 * delivers the command to a sink.
 */
package com.rallavio.android.stream;

import com.minobex.stream.metrics.RecordSink;

abstract class StreamCommand {
	final StreamManager callback;

	StreamCommand(StreamManager callback) {
		this.callback = callback;
	}

	protected abstract int getType();

	protected abstract int execute(RecordSink sink);
}
