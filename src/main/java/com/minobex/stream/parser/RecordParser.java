/*
 * Parses tagged records from the input given to setInput and forwards them to a RecordSink. Each
 * record is a type byte and a short, then a body chosen by the type: 2 is a sync, 3 a record, 4 an
 * end, and other types have no body. Parsing runs until end of stream and then clears the input,
 * so each parse needs a new setInput.
 */
package com.minobex.stream.parser;

import com.minobex.stream.metrics.RecordSink;

import java.io.EOFException;
import java.io.IOException;

public final class RecordParser extends BaseParser
{
	private RecordSink	mSink;
	private long mFrameTime;
	private short mReelNo;

	public RecordParser( RecordSink sink )
	{
		mSink = sink;
		mFrameTime = 0l;
		mReelNo = 0;
	}

	public final void parse() throws IOException
	{
		boolean inRecord = false;

		try
		{
			while( null != input )
			{
				byte id = input.readByte();
				if( !inRecord )
				{
					inRecord = true;
					// getTotal is called once, before the first record, and its result is not
					// used.
					mSink.getTotal();
				}

				// every record id is followed by a short, whatever the id
				input.readShort();

				switch( id )
				{
					case 2:
					{
						mReelNo = input.readShort();

						long lastSync = input.readLong();
						long now = System.currentTimeMillis();
						mFrameTime = input.readLong();

						// Update the sink
						mSink.onSync( mFrameTime );
						break;
					}
					case 3:
					{
						long nFrameTime = input.readLong();
						long nRecordTime = input.readLong();
						short xPos  = input.readShort();
						short yPos  = input.readShort();
						byte direction = input.readByte();

						// Update the sink
						mSink.onRecord( nFrameTime, nRecordTime, xPos, yPos, direction );
						break;
					}
					case 4:
					{
						mSink.onEnd();
						break;
					}
				}
			}
		}
		catch( EOFException e )
		{
			// Do nothing
		}
		catch( IOException ioe )
		{
			// Other I/O errors also clear both streams and call getCount before rethrowing.
			input = null;
			output = null;
			mSink.getCount();
			throw ioe;
		}

		// If no input was set, the loop is skipped and getCount is still called.
		input = null;
		output = null;
		mSink.getCount();
	}
}
