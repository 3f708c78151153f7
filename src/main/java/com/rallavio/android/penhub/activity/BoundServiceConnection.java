package com.rallavio.android.penhub.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.rallavio.android.PenService;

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
    // The binder must be a PenService, or this cast throws ClassCastException.
    PenService penService = (PenService) service;
    // penService is set before onAutoConnected runs, so that step can use it.
    activity.penService = penService.getService();
    
    BaseActivity.onAutoConnected(activity);
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name) {
    Log.d("BaseActivity", "[ADP601][AutoConnect] onServiceDisconnected");
    // After a disconnect penService is null until the next connect.
    activity.penService = null;
  }
  
}
