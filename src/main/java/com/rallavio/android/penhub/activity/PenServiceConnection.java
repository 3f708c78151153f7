/*
 * Tracks the pincode service binding: on connect it stores the service taken from the
 * PincodeBinder in activity.pincode, and on disconnect it clears it, so pincode is null while
 * unbound.
 */
package com.rallavio.android.penhub.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.rallavio.android.PincodeBinder;

final class PenServiceConnection implements ServiceConnection {
  
  final BaseActivity activity;
  
  PenServiceConnection(BaseActivity activity) {
    
    super();
    this.activity = activity;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    // A binder of any other type makes this cast throw ClassCastException.
    this.activity.pincode = ((PincodeBinder) service).getPincodeService();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name) {
    Log.d("DEV", "Some call this function and bind is null");
    
    this.activity.pincode = null;
  }
  
}
