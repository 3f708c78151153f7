package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.rallavio.android.penhub.data.TextPair;

import java.util.ArrayList;

/**
 * Handles a pick from the device list. The items list must be in the same order as the dialog
 * entries and hold only TextPair objects (second is the address).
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
    TextPair item = (TextPair) items.get(which);
    activity.postMessage(117, item.second);
    
    // The chosen address is posted locally and also broadcast to StreamPenActivity listeners.
    Intent broadcastIntent = new Intent("com.rallavio.android.StreamPenActivity");
    broadcastIntent.putExtra("DotNote.MsgId", 22);
    broadcastIntent.putExtra("DotNote.MsgData", item.second);
    activity.sendBroadcast(broadcastIntent);
  }
  
}
