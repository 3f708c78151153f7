/*
 * On a click of any dialog button, opens the system Bluetooth settings screen from the activity,
 * where the user can pair a device.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class PairingNavigateListener implements DialogInterface.OnClickListener {
  
  final BaseActivity activity;
  
  PairingNavigateListener(BaseActivity activity) {
    
    super();
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
    activity.startActivity(intent);
  }
  
}
