package com.minobex.document.decoder;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads one value of a PGC property or pidget as text. The value starts with a header of
 * valueHeaderSize bytes whose first byte gives its type, in the layout PGCControl writes: 3 is a
 * short, 5 a long, 6 a string of a 2-byte length and that many bytes. Numbers come back in
 * decimal.
 */
public final class StringTableReader
{
	private StringTableReader()
	{
	}

	public static String[] readStrings(DataInputStream reader, short valueHeaderSize) throws IOException
	{
		int type = reader.readUnsignedByte();
		reader.skipBytes(valueHeaderSize - 1);
		String value;
		switch (type) {
		case 3:
			value = Short.toString(reader.readShort());
			break;
		case 5:
			value = Long.toString(reader.readLong());
			break;
		case 6:
			byte[] text = new byte[reader.readUnsignedShort()];
			reader.readFully(text);
			value = new String(text, "UTF-8");
			break;
		default:
			throw new IOException("Unknown value type " + type);
		}
		return new String[] { value };
	}
}
