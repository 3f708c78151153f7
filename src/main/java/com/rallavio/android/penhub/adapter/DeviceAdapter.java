/*
 * Array adapter that lists pen devices as text pairs, showing the first string as serial and the
 * second as address. Each row is inflated once from the dialog_select_device layout and then
 * reused through a DeviceRowHolder stored as its tag.
 */
package com.rallavio.android.penhub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rallavio.android.R;
import com.rallavio.android.penhub.data.TextPair;

import java.util.ArrayList;

public final class DeviceAdapter extends ArrayAdapter
{
	private Context context = null;
	/**
	 * Holds the same layout id that is passed to super; getView inflates it itself rather than
	 * relying on ArrayAdapter's default row.
	 */
	private final int rowLayout;

	private ArrayList devices = null;

	public DeviceAdapter(Context context, ArrayList items)
	{
		super(context, R.layout.dialog_select_device, items);

		this.context = context;
		this.devices = items;
		this.rowLayout = R.layout.dialog_select_device;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		DeviceRowHolder holder = null;
		View rowView = convertView;
		if (rowView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(rowLayout, null);
			holder = new DeviceRowHolder(this);

			holder.serialView = (TextView) rowView.findViewById(R.id.tvPenSerialItem);
			holder.addressView = (TextView) rowView.findViewById(R.id.tvPenAddressItem);

			rowView.setTag(holder);
		}
		else
			holder = (DeviceRowHolder) rowView.getTag();

		// Reads the same list that is handed to ArrayAdapter, so entries added through the adapter
		// show here too.
		TextPair device = (TextPair) devices.get(position);
		holder.serialView.setText(device.first);
		holder.addressView.setText(device.second);

		return rowView;
	}
}
