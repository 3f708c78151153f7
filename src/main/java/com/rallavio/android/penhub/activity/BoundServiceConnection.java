package com.rallavio.android.penhub.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.rallavio.android.ServiceBinder;

/**
 * Keeps activity.penService in step with the pen service binding. PincodeTask polls this field.
 */
final class BoundServiceConnection implements ServiceConnection {
  
  final BaseActivity activity;
  
  BoundServiceConnection(BaseActivity activity) {
    
    super();
    this.activity = activity;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    Log.d("BaseActivity", "[ADP601][AutoConnect] onServiceConnected");
    // The binder must be a ServiceBinder, or this cast throws ClassCastException.
    ServiceBinder penService = (ServiceBinder) service;
    // penService is set before connectLastDevice runs, so that step can use it.
    activity.penService = penService.getService();
    
    activity.connectLastDevice();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name) {
    Log.d("BaseActivity", "[ADP601][AutoConnect] onServiceDisconnected");
    // After a disconnect penService is null until the next connect.
    activity.penService = null;
  }
  
}
