package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.rallavio.android.penhub.data.DeviceItem;

import java.util.ArrayList;

/**
 * Handles a pick from the device list. The items list must be in the same order as the dialog
 * entries and hold only DeviceItem objects.
 */
final class DeviceAddListener implements DialogInterface.OnClickListener {
  
  final BaseActivity activity;
  
  private final ArrayList items;
  
  DeviceAddListener(BaseActivity activity, ArrayList items) {
    
    super();
    this.activity = activity;
    this.items = items;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // which is the position of the clicked entry in items.
    DeviceItem item = (DeviceItem) items.get(which);
    activity.postMessage(117, item.address);
    
    // The chosen address is posted locally and also broadcast to StreamPenActivity listeners.
    Intent broadcastIntent = new Intent("com.rallavio.android.StreamPenActivity");
    broadcastIntent.putExtra("DotNote.MsgId", 22);
    broadcastIntent.putExtra("DotNote.MsgData", item.address);
    activity.sendBroadcast(broadcastIntent);
  }
  
}
