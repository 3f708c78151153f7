/*
 * Forwards any broadcast it receives to activity.onScreenOff without checking the intent's action,
 * so its registration filter alone decides when that runs.
 */
package com.rallavio.android.penhub.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenOffReceiver extends BroadcastReceiver {
  
  final BaseActivity activity;
  
  ScreenOffReceiver(BaseActivity activity) {
    
    super();
    this.activity = activity;
  }
  
  @Override
  public final void onReceive(Context context, Intent intent) {
    activity.onScreenOff();
  }
  
}
