package com.minobex.document.decoder;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream, or only the next length bytes of it. A bounded segment ends (returns -1) after
 * its length, and leaves the rest of the wrapped stream to its owner.
 */
public final class SegmentInputStream extends FilterInputStream
{
	private long remaining;

	/** The whole of input, without a bound. */
	public SegmentInputStream(InputStream input)
	{
		super(input);
		remaining = -1;
	}

	/** The next length bytes of reader. */
	public SegmentInputStream(InputStream reader, int length)
	{
		super(reader);
		remaining = length;
	}

	@Override
	public int read() throws IOException
	{
		if (remaining == 0) {
			return -1;
		}
		int b = in.read();
		if (b >= 0 && remaining > 0) {
			remaining--;
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (remaining == 0) {
			return -1;
		}
		if (remaining > 0 && len > remaining) {
			len = (int) remaining;
		}
		int n = in.read(b, off, len);
		if (n > 0 && remaining > 0) {
			remaining -= n;
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException
	{
		if (remaining >= 0 && n > remaining) {
			n = remaining;
		}
		long skipped = in.skip(n);
		if (skipped > 0 && remaining > 0) {
			remaining -= skipped;
		}
		return skipped;
	}

	@Override
	public int available() throws IOException
	{
		int available = in.available();
		return (remaining >= 0 && available > remaining) ? (int) remaining : available;
	}
}
