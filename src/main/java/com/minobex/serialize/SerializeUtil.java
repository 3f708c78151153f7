/*
 * Saves and loads files through a Serializer, wrapping the file streams in the big-endian stream
 * classes. Both methods are synchronized on the class, so only one save or load runs at a time in
 * the process. Both report I/O failure by returning false rather than throwing.
 */
package com.minobex.serialize;

import android.util.Log;

import com.minobex.stream.BigEndianInputStream;
import com.minobex.stream.BigEndianOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class SerializeUtil
{
	private final static String	TAG = "com.minobex.serialize.SerializeWriter";
	private static boolean DEBUG = false;

	public synchronized static boolean save( File file, Serializer serializer )
	{
		boolean result = false;

		// A file that cannot be opened returns false without logging, while other IOExceptions are
		// logged.
		try
		{
			// A missing file gets its parent directories and an empty file created before it is
			// opened for writing.
			if( ! file.exists() )
			{
				File parent = new File( file.getParent() );
				parent.mkdirs();
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream( file );
			try
			{
				serializer.serialize( new BigEndianOutputStream( fos ) );
			}
			finally
			{
				// The file is closed even if serialize throws, and the exception then reaches the
				// catches below.
				fos.close();
			}
			// Success here means only that no IOException occurred; the boolean that serialize
			// returns is not checked.
			result = true;
		}
		catch( FileNotFoundException e )
		{
		}
		catch( IOException e )
		{
			Log.e( TAG, "" + file + ") " + e.toString() );
		}

		return result;
	}

	/**
	 * Returns true only when the file exists and deserialize returns true; a missing file returns
	 * false without any read.
	 */
	public synchronized static boolean load( File file, SerializeState state, Serializer serializer )
	{
		boolean result = false;

		if( file.exists() )
		{
			if( DEBUG )
			{
				Log.i( TAG, "[#SAVE#] Load Serialize Start " + file.getName() );
			}

			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream( file );

				// The stream is closed and cleared straight away, so the finally block closes it
				// only when an exception skipped these lines.
				boolean loaded = serializer.deserialize( new BigEndianInputStream( fis ), state );
				fis.close();
				fis = null;

				// When deserialize returns false, the state's enabled flag only decides whether a
				// debug warning is logged; the result stays false.
				if( loaded )
				{
					result = true;
				}
				else if( state.isEnabled() )
				{
					if( DEBUG )
					{
						Log.w( TAG, "[#SAVE#] Load Serialize Stopped " + file.getName() );
					}
				}
			}
			catch( FileNotFoundException e )
			{
				// A missing file is always logged, but other IOExceptions are logged only with
				// DEBUG on; both leave the result false.
				Log.e( TAG, "" + file.getName() + ") " + e.toString() );
			}
			catch( IOException e )
			{
				if( DEBUG )
				{
					Log.e( TAG, "" + file.getName() + ") " + e.toString() );
				}
			}
			finally
			{
				if( fis != null )
				{
					try
					{
						fis.close();
					}
					catch( IOException e )
					{
					}
				}

				if( DEBUG )
				{
					Log.i( TAG, "Load Serialize End " + file.getName() );
				}
			}
		}
		return result;
	}
}
