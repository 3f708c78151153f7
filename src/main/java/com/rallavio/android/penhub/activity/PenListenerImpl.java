/*
 * Turns HID pen service callbacks into broadcasts for the StreamPenActivity action. start saves
 * and broadcasts the connected address and closes the device dialog; stop only broadcasts message
 * 23; onError closes the dialog and shows a busy message for ADP 601 pens only.
 */
package com.rallavio.android.penhub.activity;

import android.content.Intent;

import com.rallavio.android.R;
import com.rallavio.sdk.adp601.hid.HidServiceCallback;
import com.rallavio.sdk.adp601.hid.PenDeviceType;

final class PenListenerImpl implements HidServiceCallback {

	final BaseActivity activity;

	PenListenerImpl(BaseActivity activity) {

		super();
		this.activity = activity;
	}

	@Override
	public final void stop() {
		Intent streamPenIntent = new Intent("com.rallavio.android.StreamPenActivity");
		streamPenIntent.putExtra("DotNote.MsgId", 23);
		activity.sendBroadcast(streamPenIntent);
	}

	@Override
	public final void start(PenDeviceType deviceType) {
		activity.releasePincode();

		// For any device type other than BLUETOOTH_ADP_601, the shared static address is
		// overwritten with a fixed value before it is saved and broadcast.
		if (deviceType != PenDeviceType.BLUETOOTH_ADP_601) {
			BaseActivity.deviceAddress = "00:00:00:00:00:00";
		}

		this.activity.penConnection.setLastBluetoothAddress(BaseActivity.deviceAddress);
		Intent streamPenIntent = new Intent("com.rallavio.android.StreamPenActivity");
		streamPenIntent.putExtra("DotNote.MsgId", 17);
		streamPenIntent.putExtra("DotNote.MsgData", BaseActivity.deviceAddress);
		this.activity.sendBroadcast(streamPenIntent);

		if (this.activity.deviceDialog != null) {
			this.activity.deviceDialog.dismiss();
		}
	}

	@Override
	public final void onError() {
		if (this.activity.deviceDialog != null) {
			this.activity.deviceDialog.dismiss();
		}

		// penService is read here without a null check, so it must still be bound when an error
		// arrives.
		if (this.activity.penService.getDeviceType() == PenDeviceType.BLUETOOTH_ADP_601) {
			activity.showDelayedMessage(activity.getString(R.string.MSG_CHECK_PEN_IS_BUSY_OR_USED), 1);
		}
	}
}
