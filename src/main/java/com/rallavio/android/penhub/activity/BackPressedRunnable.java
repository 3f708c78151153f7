/*
 * Runnable that triggers a back press on the settings activity, reached through the bond receiver
 * that created it.
 */
package com.rallavio.android.penhub.activity;

final class BackPressedRunnable implements Runnable {
    final BluetoothBondReceiver owner;

    BackPressedRunnable(final BluetoothBondReceiver owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.activity.onBackPressed();
    }
}
