/*
 * When discovery starts, empties the found-devices list, refreshes the adapter, and replaces the
 * scan button with a waiting layout that shows a scanning message. DiscoveryFinishReceiver
 * reverses the visibility change.
 */
package com.rallavio.android.penhub.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rallavio.android.R;

/**
 * 단말기 검색 시작
 *
 */
final class DiscoveryStartReceiver extends BroadcastReceiver {
    final DeviceScanActivity activity;

    DiscoveryStartReceiver(DeviceScanActivity a) {
        activity = a;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Because the list is cleared here, each scan starts empty, and DeviceFoundReceiver's
        // duplicate check only compares devices within one run.
        activity.foundDevices.clear();
        ((DeviceListAdapter) activity.foundDeviceList.getAdapter()).notifyDataSetChanged();
        activity.waitLabel.setText(R.string.MSG_SCANNING_FOR_DEVICES);
        activity.waitLayout.setVisibility(View.VISIBLE);
        activity.scanButton.setVisibility(View.GONE);
    }
}
