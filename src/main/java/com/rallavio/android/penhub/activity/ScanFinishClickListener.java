package com.rallavio.android.penhub.activity;

import android.view.View;

/**
 * 단말기 검색 화면을 닫는 버튼에 대한 리스너입니다.
 *
 */
final class ScanFinishClickListener implements View.OnClickListener {
    final DeviceScanActivity activity;

    ScanFinishClickListener(DeviceScanActivity a) {
        activity = a;
    }
/**
 * {@inheritDoc}
 */
    @Override
    public final void onClick(View view) {
        // Closes the scan screen; the clicked view is not used.
        activity.finish();
    }
}
