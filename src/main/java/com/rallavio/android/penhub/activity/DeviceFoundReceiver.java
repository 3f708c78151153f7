/*
 * Adds each Bluetooth device reported by a discovery broadcast to the scan activity's foundDevices
 * list, skipping any device whose hardware address is already listed. It then refreshes the list
 * view's adapter so the new row appears.
 */
package com.rallavio.android.penhub.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;

/**
 * 발견된 단말기를 주소 기준으로 중복 없이 목록에 추가하는 리시버입니다.
 *
 */
final class DeviceFoundReceiver extends BroadcastReceiver {
    final DeviceScanActivity activity;

    DeviceFoundReceiver(DeviceScanActivity a) {
        activity = a;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // Broadcasts with any other action are ignored.
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            boolean found = false;
            Iterator<BluetoothDevice> it = activity.foundDevices.iterator();
            // The linear scan stops at the first address match, so a second report for the same
            // device adds nothing.
            while (!found && it.hasNext()) {
                if (it.next().getAddress().equals(device.getAddress())) {
                    found = true;
                }
            }
            if (!found) {
                // The adapter is told after each add; without this the list view keeps showing the
                // old rows.
                activity.foundDevices.add(device);
                ((DeviceListAdapter) activity.foundDeviceList.getAdapter()).notifyDataSetChanged();
            }
        }
    }
}
