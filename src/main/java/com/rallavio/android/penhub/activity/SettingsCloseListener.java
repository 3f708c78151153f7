/*
 * Click listener that closes the Bluetooth settings activity by finishing it.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

final class SettingsCloseListener implements View.OnClickListener {

    final BluetoothSettingActivity activity;

    SettingsCloseListener(final BluetoothSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        this.activity.finish();
    }
}
