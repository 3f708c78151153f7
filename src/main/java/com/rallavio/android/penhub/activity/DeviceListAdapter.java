/*
 * Renders each entry of the scan activity's device list as a row showing a name and an address,
 * and reuses recycled row views. It keeps a reference to the same list it passes to ArrayAdapter,
 * so changes made by the receivers show up after notifyDataSetChanged. Each row's tag holds its
 * device, which DeviceItemClickListener reads on a tap.
 */
package com.rallavio.android.penhub.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rallavio.android.R;

import java.util.ArrayList;

/**
 * 단말기 리스트 처리를 위한 어댑터입니다.
 *
 */
final class DeviceListAdapter extends ArrayAdapter {
    final DeviceScanActivity activity;
    /**
     * This is the same list object given to the superclass; getView uses positions as direct
     * indexes into it.
     */
    private ArrayList devices;

    public DeviceListAdapter(DeviceScanActivity a, Context context, ArrayList devices) {
        super(context, R.layout.devicelist_item, devices);
        activity = a;
        this.devices = devices;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // 레이아웃 유무 검사
        View v = convertView;
        if (v == null) {
            // 없으면 만듬
            LayoutInflater vi = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The row is inflated with no parent, so the layout params of the XML root are not
            // applied.
            v = vi.inflate(R.layout.devicelist_item, null);
        }

        TextView deviceNameTextview = (TextView) v.findViewById(R.id.DeviceName);
        TextView deviceAddressTextview = (TextView) v.findViewById(R.id.DeviceAddress);

        BluetoothDevice currentDevice = (BluetoothDevice) devices.get(position);
        // The tag is set on every call, including for recycled views, so a reused row never keeps
        // an old device; for a null entry the tag becomes null.
        v.setTag(currentDevice);

        // 화면(뷰)에 데이터(디바이스 값) 설정
        if (currentDevice == null) {
            // A null entry hides both text fields instead of showing blank text, and its row still
            // takes a place in the list.
            deviceNameTextview.setVisibility(View.GONE);
            deviceAddressTextview.setVisibility(View.GONE);
        } else {
            deviceNameTextview.setVisibility(View.VISIBLE);
            deviceAddressTextview.setVisibility(View.VISIBLE);

            deviceNameTextview.setText(currentDevice.getName());
            deviceAddressTextview.setText(currentDevice.getAddress());
        }

        return v;
    }
}
