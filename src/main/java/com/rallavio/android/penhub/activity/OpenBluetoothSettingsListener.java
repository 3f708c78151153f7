/*
 * Opens the system Bluetooth settings screen from the activity when its dialog is clicked,
 * whichever button was pressed.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenBluetoothSettingsListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;
	
    OpenBluetoothSettingsListener(BaseActivity baseactivity) {
        activity = baseactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    	
    	Intent intent;
    	
        // The action string is the platform's Bluetooth settings intent action.
        intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
        activity.startActivity(intent);
    }
}
