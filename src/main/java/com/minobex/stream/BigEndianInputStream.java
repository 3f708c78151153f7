/*
 * Reads big-endian primitives and length-prefixed UTF-8 strings from a wrapped InputStream, in the
 * layout BigEndianOutputStream writes. Every typed reader goes through read(byte[], int, int),
 * which loops until the requested count is filled and throws EOFException at end of stream, so a
 * typed read either returns a whole value or throws. Closing nulls the wrapped stream, after which
 * array reads throw an IOException.
 */
package com.minobex.stream;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class BigEndianInputStream extends InputStream
{
	private InputStream	stream = null;

	public BigEndianInputStream( InputStream in )
	{
		this.stream = in;
	}

	/**
	 * Assembles four bytes with the most significant first; masking with 0xff stops sign
	 * extension, so bytes 00 00 01 02 give 258 and FF FF FF FE give -2.
	 */
	private static int bytesToInt( byte[] buffer, int nOffset )
	{
		int nValue = 0;
		nValue += (buffer[nOffset + 0] & 0xff) << 24;
		nValue += (buffer[nOffset + 1] & 0xff) << 16;
		nValue += (buffer[nOffset + 2] & 0xff) << 8;
		nValue += (buffer[nOffset + 3] & 0xff);

		return nValue;
	}

	public final byte readByte() throws IOException
	{
		byte[] buffer = new byte[1];

		int n = read( buffer, 0, 1 );

		if( n != 1 )
		{
			throw new IOException( "Unexpected Read" );
		}

		// Masking and then casting back gives the same signed value, so byte 0xFF returns -1.
		return (byte) (buffer[0] & 0xFF);
	}

	@Override
	public final int available() throws IOException
	{
		return stream.available();
	}

	public final short readShort() throws IOException
	{
		byte[] buffer = new byte[2];

		int n = read( buffer, 0, 2 );

		if( n != 2 )
		{
			throw new IOException( "Unexpected Read" );
		}

		// Bytes FF FE form 65534, which the short cast turns into -2.
		int nTempValue = ((buffer[0] & 0xff) << 8);
		return (short) (nTempValue + (buffer[1] & 0xff));
	}

	public final int readInt() throws IOException
	{
		byte[] buffer = new byte[4];

		int n = read( buffer, 0, 4 );

		if( n != 4 )
		{
			throw new IOException( "Unexpected Read" );
		}

		return bytesToInt( buffer, 0 );
	}

	@Override
	public final void close()
	{
		// Closing swallows IOException and nulls the field, so a second close does nothing and
		// later reads through read(byte[], int, int) throw Closed Connection.
		if( stream != null )
		{
			synchronized (stream)
			{
				try
				{
					if( stream != null )
					{
						stream.close();

						// nullyfy upon close
						stream = null;
					}
				}
				catch( IOException e )
				{
				}
			}
		}
	}

	public final long readLong() throws IOException
	{
		byte[] buffer = new byte[8];

		int n = read( buffer, 0, 8 );

		if( n != 8 )
		{
			throw new IOException( "Unexpected Read" );
		}

		// The low word is masked to unsigned, so a low half of FFFFFFFF adds 4294967295 instead of
		// subtracting one from the high word.
		long nLong = ((long) (bytesToInt( buffer, 0 )) << 32) + (bytesToInt( buffer, 4 ) & 0xFFFFFFFFL);

		return nLong;
	}

	public final float readFloat() throws IOException
	{
		byte[] buffer = new byte[4];

		int n = read( buffer, 0, 4 );

		if( n != 4 )
		{
			throw new IOException( "Unexpected Read" );
		}

		// The bytes are assembled as in bytesToInt, then reinterpreted as an IEEE 754 float bit
		// pattern.
		return Float.intBitsToFloat( ((buffer[0] & 0xff) << 24) + ((buffer[1] & 0xff) << 16) + ((buffer[2] & 0xff) << 8) + ((buffer[3] & 0xff)) );
	}

	public final String readString() throws IOException
	{
		String strReturn = null;
		// The layout is a four-byte byte count followed by that many UTF-8 bytes, as writeString
		// produces.
		int nStringLength = readInt();

		if( nStringLength == 0 )
		{
			strReturn = new String();
		}
		else if( nStringLength < 0 )
		{
			throw new IOException( "Unexpected Read" );
		}
		else
		{
			// The read buffer is capped at 8192 bytes whatever length the prefix declares, so a
			// length of 20000 is read in chunks of 8192, 8192 and 3616.
			int nChunkSize = Math.min( nStringLength, 8192 );
			ByteArrayOutputStream bytes = new ByteArrayOutputStream( nChunkSize );
			byte[] buffer = new byte[nChunkSize];
			int nRemaining = nStringLength;

			while( nRemaining > 0 )
			{
				int nChunk = Math.min( nRemaining, buffer.length );
				int n = read( buffer, 0, nChunk );

				if( n != nChunk )
				{
					throw new IOException( "Unexpected Read" );
				}

				bytes.write( buffer, 0, n );
				nRemaining -= n;
			}

			strReturn = new String( bytes.toByteArray(), "UTF-8" );
		}

		return strReturn;
	}

	@Override
	public final void mark( int nReadLimit )
	{
		stream.mark( nReadLimit );
	}

	@Override
	public final boolean markSupported()
	{
		return stream.markSupported();
	}

	@Override
	public final int read() throws IOException
	{
		// Single-byte reads bypass the looping read and return -1 at end of stream instead of
		// throwing.
		return stream.read();
	}

	@Override
	public final int read( byte[] buffer ) throws IOException
	{
		return this.read( buffer, 0, buffer.length );
	}

	@Override
	public final int read( byte[] buffer, int nUff, int nReadSize ) throws IOException
	{
		// A zero-length request returns at once without touching the stream, even after close.
		if( nReadSize == 0 )
		{
			return 0;
		}

		int nReadSoFar = 0;
		int nRead;

		do
		{
			if( stream != null && stream.available() >= 0 )
			{
				nRead = stream.read( buffer, nUff + nReadSoFar, nReadSize - nReadSoFar );
			}
			else
			{
				throw new IOException( "Closed Connection" );
			}

			if( nRead == -1 )
			{
				throw new EOFException( "EOF" );
			}
			else if( nRead > 0 )
			{
				nReadSoFar = nReadSoFar + nRead;
			}
			else
			{
				// A zero-byte read for a non-empty request is treated as a failure rather than
				// retried.
				throw new IOException( "Unexpected Read :" + nRead );
			}
		}
		while( nReadSoFar != nReadSize );

		return nReadSoFar;
	}

	@Override
	public final void reset() throws IOException
	{
		stream.reset();
	}

	@Override
	public final long skip( long nArg0 ) throws IOException
	{
		return stream.skip( nArg0 );
	}
}
