/*
 * Click listener that starts pairing with whatever address has been typed, by handing the settings
 * activity to its static pairWithEnteredAddress.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

final class FirstActionClickListener implements View.OnClickListener {
    final BluetoothSettingActivity activity;

    FirstActionClickListener(final BluetoothSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(@SuppressWarnings("unused") final View v) {
        BluetoothSettingActivity.pairWithEnteredAddress(this.activity);
    }
}
