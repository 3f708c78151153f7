/*
 * Click listener that sends the settings activity through its performBackPressed path, ignoring
 * which view was clicked.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

final class SecondActionClickListener implements View.OnClickListener {
    final BluetoothSettingActivity activity;

    SecondActionClickListener(final BluetoothSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(@SuppressWarnings("unused") final View v) {
        this.activity.performBackPressed();
    }
}
