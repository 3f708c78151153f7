/*
 * On any broadcast, opens StreamingViewerActivity with the Bluetooth device name and address
 * extras copied over when present, then finishes the current activity.
 */
package com.rallavio.android.penhub.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class StreamReceiver extends BroadcastReceiver {
  
  final BaseActivity activity;
  
  StreamReceiver(BaseActivity activity) {
    
    super();
    this.activity = activity;
  }
  
  @Override
  public final void onReceive(Context context, Intent intent) {
    Intent streamViewerIntent = new Intent(context, StreamingViewerActivity.class);
    
    Bundle bundle = intent.getExtras();
    // A broadcast with no extras still opens the viewer, just without device details; each key is
    // copied only if present, so a missing key leaves that extra unset in the viewer's intent.
    if (bundle != null) {
      if (bundle.containsKey("EXTRA_BLUETOOTH_DEVICE_NAME")) {
        streamViewerIntent.putExtra("EXTRA_BLUETOOTH_DEVICE_NAME", bundle.getString("EXTRA_BLUETOOTH_DEVICE_NAME"));
      }
      if (bundle.containsKey("EXTRA_BLUETOOTH_DEVICE_ADDRESS")) {
        streamViewerIntent.putExtra("EXTRA_BLUETOOTH_DEVICE_ADDRESS", bundle.getString("EXTRA_BLUETOOTH_DEVICE_ADDRESS"));
      }
    }
    
    // The viewer is started before this activity finishes.
    activity.startActivity(streamViewerIntent);
    
    activity.finish();
  }
  
}
