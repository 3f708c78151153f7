/*
 * Writes big-endian primitives and UTF-8 strings to a wrapped OutputStream in the layout
 * BigEndianInputStream reads. Every write goes through write(byte[], int, int), which throws once
 * the stream is closed, while flush does nothing after close.
 */
package com.minobex.stream;

import java.io.IOException;
import java.io.OutputStream;

public final class BigEndianOutputStream extends OutputStream
{
	OutputStream	out = null;

	public BigEndianOutputStream( OutputStream out )
	{
		this.out = out;
	}

	public final void writeFloat( float nValue ) throws IOException
	{
		byte[] buffer = new byte[4];

		// The float is stored as its raw IEEE 754 bit pattern, which readFloat turns back into a
		// float.
		int nFloatValue = Float.floatToIntBits( nValue );

		buffer[0] = (byte) ((nFloatValue >> 24) & 0xFF);
		buffer[1] = (byte) ((nFloatValue >> 16) & 0xFF);
		buffer[2] = (byte) ((nFloatValue >> 8) & 0xFF);
		buffer[3] = (byte) (nFloatValue & 0xFF);

		write( buffer, 0, 4 );
	}

	public final void writeShort( int nValue ) throws IOException
	{
		byte[] buffer = new byte[2];

		// Only the low 16 bits survive: 70000 (0x11170) is written as bytes 11 70 and reads back
		// as 4464.
		short nShortValue = (short) nValue;

		buffer[0] = (byte) ((nShortValue >> 8) & 0xFF);
		buffer[1] = (byte) (nShortValue & 0xFF);

		write( buffer, 0, 2 );
	}

	public final void writeLong( long nValue ) throws IOException
	{
		byte[] buffer = new byte[8];

		// Big Endian
		buffer[0] = (byte) ((nValue >> 56) & 0xFF);
		buffer[1] = (byte) ((nValue >> 48) & 0xFF);
		buffer[2] = (byte) ((nValue >> 40) & 0xFF);
		buffer[3] = (byte) ((nValue >> 32) & 0xFF);
		buffer[4] = (byte) ((nValue >> 24) & 0xFF);
		buffer[5] = (byte) ((nValue >> 16) & 0xFF);
		buffer[6] = (byte) ((nValue >> 8) & 0xFF);
		buffer[7] = (byte) (nValue & 0xFF);

		write( buffer, 0, 8 );
	}

	/**
	 * Only the UTF-8 bytes are written, with no length prefix, so readString cannot read them back
	 * and the reader must already know the byte count.
	 */
	public final void writeRawString( String nValue ) throws IOException
	{
		byte[] byteStringArray = nValue.getBytes( "UTF-8" );
		int nStringLength = byteStringArray.length;
		write( byteStringArray, 0, nStringLength );
	}

	public final void writeInt( int nValue ) throws IOException
	{
		byte[] buffer = new byte[4];

		// Big Endian
		buffer[0] = (byte) ((nValue >> 24) & 0xFF);
		buffer[1] = (byte) ((nValue >> 16) & 0xFF);
		buffer[2] = (byte) ((nValue >> 8) & 0xFF);
		buffer[3] = (byte) (nValue & 0xFF);

		write( buffer, 0, 4 );
	}

	public final void writeString( String strValue ) throws IOException
	{
		// Null and empty both become length zero and read back as an empty string, so null is not
		// preserved.
		if( strValue == null || strValue.length() == 0 )
		{
			writeInt( 0 );
		}
		else
		{
			// The prefix counts UTF-8 bytes, not characters: é is written with length 2.
			byte[] byteStringArray = strValue.getBytes( "UTF-8" );
			int nStringLength = byteStringArray.length;
			writeInt( nStringLength );
			write( byteStringArray, 0, nStringLength );
		}
	}

	@Override
	public final void close()
	{
		// Closing swallows IOException and nulls the field, so a repeated close does nothing and
		// later writes throw Closed Connection.
		if( out != null )
		{
			synchronized (out)
			{
				try
				{
					if( out != null )
					{
						out.close();
						out = null;
					}
				}
				catch( IOException e )
				{
				}
			}
		}
	}

	@Override
	public final void flush() throws IOException
	{
		if( out != null )
		{
			out.flush();
		}
	}

	@Override
	public final void write( int c ) throws IOException
	{
		// Only the low eight bits of c are written.
		write( (new byte[]{ (byte) c }), 0, 1 );
	}

	@Override
	public final void write( byte[] b, int off, int len ) throws IOException
	{
		if( out != null )
		{
			out.write( b, off, len );
		}
		else
		{
			throw new IOException( "Closed Connection" );
		}
	}
}
