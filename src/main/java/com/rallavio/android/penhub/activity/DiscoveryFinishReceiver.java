/*
 * When discovery ends, hides the waiting layout and shows the scan button again, undoing what
 * DiscoveryStartReceiver does when a scan starts.
 */
package com.rallavio.android.penhub.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 단말기 검색 완료 시 처리를 위한 리시버입니다.
 *
 */
final class DiscoveryFinishReceiver extends BroadcastReceiver {
    final DeviceScanActivity activity;

    DiscoveryFinishReceiver(DeviceScanActivity a) {
        activity = a;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The intent action is not checked, so any broadcast delivered here causes the same
        // change.
        activity.waitLayout.setVisibility(View.GONE);
        activity.scanButton.setVisibility(View.VISIBLE);
    }
}
