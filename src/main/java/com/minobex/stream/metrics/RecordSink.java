/*
 * Receives parsed stream events (sync, record, end, flush); each callback returns an int.
 */
package com.minobex.stream.metrics;

public interface RecordSink extends Metrics
{
	public abstract int onSync( long nTimeStamp );

	public abstract int onRecord( long nTimeStamp, long nResemble, short nPosition, short nSimilarity, byte nHistory );

	public abstract int onEnd();

	public abstract int onFlush();
}
