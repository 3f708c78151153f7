/*
 * Keeps a device row's serial and address views so recycled rows skip the lookups.
 */
package com.rallavio.android.penhub.adapter;

import android.widget.TextView;

final class DeviceRowHolder
{
	final DeviceAdapter adapter;

	TextView serialView = null;
	TextView addressView = null;

	DeviceRowHolder(DeviceAdapter adapter)
	{
		this.adapter = adapter;
	}
}
