/*
 * Base for parsers that hold big-endian input and output streams; setInput replaces the input and
 * clears the output.
 */
package com.minobex.stream.parser;

import com.minobex.stream.BigEndianInputStream;
import com.minobex.stream.BigEndianOutputStream;

public abstract class BaseParser
{
	protected BigEndianInputStream	input = null;
	protected BigEndianOutputStream	output = null;
	private String tag = "";

	public final void setInput( BigEndianInputStream input )
	{
		this.input = input;
		output = null;
	}
}
