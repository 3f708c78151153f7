/*
 * Contract for objects that serialise themselves onto a big-endian output stream.
 */
package com.minobex.xml;

import com.minobex.stream.BigEndianOutputStream;

import java.io.IOException;

public interface StreamWritable {

    boolean write(BigEndianOutputStream stream) throws IOException;
}
