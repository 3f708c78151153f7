/*
 * On a tap in the scan list, reads the device that DeviceListAdapter stored in the row's tag,
 * stops discovery, and hands the device to DeviceScanActivity.selectDevice.
 */
package com.rallavio.android.penhub.activity;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;

/**
 * 검색된 단말기 선택 시 검색을 멈추고 해당 단말기를 요청하는 리스너입니다.
 */
final class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    final DeviceScanActivity activity;

    DeviceItemClickListener(DeviceScanActivity a) {
        activity = a;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onItemClick(AdapterView av, View v, int arg2, long arg3) {
        BluetoothDevice device = (BluetoothDevice) v.getTag();
        // Rows with a null tag come from null list entries; taps on them are ignored.
        if (device != null) {
            // Discovery is cancelled before the device is selected.
            activity.bluetoothAdapter.cancelDiscovery();
            DeviceScanActivity.selectDevice(activity, device);
        }
    }
}
