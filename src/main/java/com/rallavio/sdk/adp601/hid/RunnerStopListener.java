/*
 * Serial error callback that logs a runner-stopped message, and only when the owner's debug flag
 * is set.
 */
package com.rallavio.sdk.adp601.hid;

import android.util.Log;
import com.rallavio.sdk.io.SerialErrorListener;

final class RunnerStopListener
  implements SerialErrorListener
{
  final UsbApr owner;

  RunnerStopListener(UsbApr owner)
  {
    this.owner = owner;
  }

  public final void onError() {
    if (owner.debug)
      Log.d(this.owner.TAG, "[SIO] Runner stopped.");
  }
}
