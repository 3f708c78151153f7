/*
 * Watches Bluetooth bond-state broadcasts for the settings activity and re-enables its OK button
 * once pairing settles. A completed bond on a named device also shows a success message, with a
 * BackPressedRunnable handed over as its callback.
 */
package com.rallavio.android.penhub.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallavio.android.R;
import com.rallavio.android.ui2.DialogUtils;

final class BluetoothBondReceiver extends BroadcastReceiver {
    final BluetoothSettingActivity activity;

    BluetoothBondReceiver(final BluetoothSettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(@SuppressWarnings("unused") final Context context, final Intent intent) {
        // Null intents and null actions are ignored, as is any action other than a bond-state
        // change.
        if (intent == null) return;

        final String action = intent.getAction();

        if (action == null) return;

        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // Only BOND_BONDED and BOND_NONE are acted on; a bond still in progress leaves the
            // button as it is.
            if (device != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                // A bonded device that reports no name gets neither the message nor a re-enabled
                // button.
                if (device.getName() != null) {
                    DialogUtils.showMessageRes(this.activity, R.string.MSG_BLUETOOTH_PAIRING_SUCCESS, new BackPressedRunnable(this));

                    this.activity.okButton.setEnabled(true);
                }
            } else if (device != null && device.getBondState() == BluetoothDevice.BOND_NONE) {
                this.activity.okButton.setEnabled(true);
            }

        }
    }
}
