/*
 * Handles the rescan button by asking the scan activity to show its device list again.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

/**
 * 재검색버튼에 대한 리스너입니다.
 *
 */
final class RescanClickListener implements View.OnClickListener {
    final DeviceScanActivity activity;

    RescanClickListener(DeviceScanActivity a) {
        activity = a;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View view) {
        // The click is only forwarded; the view argument is not used.
        activity.showDeviceList();
    }
}
