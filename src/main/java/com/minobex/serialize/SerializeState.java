/*
 * Holds one enabled flag, false by default, which SerializeUtil.load checks when deserializing
 * fails.
 */
package com.minobex.serialize;

public final class SerializeState
{
	private boolean	mEnabled;

	public SerializeState()
	{
		super();
		mEnabled = false;
	}

	public final void setEnabled( boolean loaded )
	{
		mEnabled = loaded;
	}

	public final boolean isEnabled()
	{
		return mEnabled;
	}
}
