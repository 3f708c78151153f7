/*
 * Binding callback for the pen service. On connect it stores the service in the manager and marks
 * it bound, and if a callback is registered it stops the callback and hands it to the service to
 * listen. On disconnect it clears the service reference.
 */
package com.rallavio.sdk.adp601.hid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PenServiceConnection
  implements ServiceConnection
{
  final PenServiceManager owner;

  PenServiceConnection(PenServiceManager owner)
  {
    this.owner = owner;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // Requires the binder to be a ServiceBinder; any other binder fails the cast.
    this.owner.service = ((PG_Service)((ServiceBinder)paramIBinder).getService());
    this.owner.bound = true;
    if (PenServiceManager.listener != null) {
      PenServiceManager.listener.stop();
      this.owner.service.startListening(PenServiceManager.listener);
    }
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.owner.service = null;
  }
}
