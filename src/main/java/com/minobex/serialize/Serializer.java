/*
 * SerializeUtil calls serialize to write to a big-endian stream, and deserialize to read back with
 * a SerializeState, reporting whether it loaded.
 */
package com.minobex.serialize;

import com.minobex.stream.BigEndianInputStream;
import com.minobex.stream.BigEndianOutputStream;

import java.io.IOException;

public interface Serializer
{
	abstract boolean deserialize( BigEndianInputStream stream, SerializeState state ) throws IOException;

	abstract boolean serialize( BigEndianOutputStream out ) throws IOException;
}
