/*
 * Runnable that waits until the activity's serviceConnection and penService are both set, then
 * posts message 121 with the stored address, but only for an ADP 601 pen.
 */
package com.rallavio.android.penhub.activity;

import com.rallavio.sdk.adp601.hid.PenDeviceType;

final class PincodeTask implements Runnable {
  
  final BaseActivity		activity;
  
  private final String	deviceAddress;
  
  PincodeTask(BaseActivity activity, String deviceAddress) {
    
    super();
    this.activity = activity;
    this.deviceAddress = deviceAddress;
  }
  
  @Override
  public final void run() {
    boolean isDone = false;
    
    // Polls until both services are bound, then asks for the pincode once
    while (!isDone) {
      if ((activity.serviceConnection != null) && (activity.penService != null)) {
        if (activity.penService.getDeviceType() == PenDeviceType.BLUETOOTH_ADP_601) {
          activity.postMessage(121, deviceAddress);
        }
        
        isDone = true;
      }
      
      // The sleep also runs after success, so run returns about 500 ms after posting; an interrupt
      // is only printed and polling goes on.
      try {
        Thread.sleep(500);
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
  
}
