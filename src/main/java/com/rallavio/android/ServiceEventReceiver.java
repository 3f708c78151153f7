/*
 * Routes the broadcasts that DOTnoteService registers to that service's StreamManager. It pauses
 * streaming during an incoming call, creates and starts the manager when Bluetooth turns on and
 * releases it when Bluetooth turns off. It also handles app messages by id, sets the pause flag on
 * request, warns about missing external storage when a pen connects and reopens
 * StreamingViewerActivity after a bluezime error. The method is synchronized, so calls on one
 * receiver are handled one at a time.
 */
package com.rallavio.android;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.rallavio.android.stream.StreamManager;
import com.rallavio.android.ui2.DialogUtils;
import com.rallavio.android.penhub.activity.StreamingViewerActivity;

final class ServiceEventReceiver extends BroadcastReceiver {
	

	/**
	 * Service owner
	 */
	final DOTnoteService service;

	/**
	 * Constructor
	 * 
	 * @param service
	 */
	ServiceEventReceiver(DOTnoteService service) {
		super();
		this.service = service;
	}

	@Override
	public final synchronized void onReceive(Context context, Intent intent) {

		if (intent != null) {
			
			String action = intent.getAction();
			
			if (action != null) {
				
				// Tell the stream manager whether a call is ringing
				if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
					TelephonyManager phoneTelephonyManager = (TelephonyManager)service.getSystemService(Context.TELEPHONY_SERVICE);
					// CALL_STATE_OFFHOOK has no case, so an answered call keeps the pause set at
					// ringing until the state returns to idle.
					switch (phoneTelephonyManager.getCallState()) {
						case TelephonyManager.CALL_STATE_IDLE:
							if (service.penStreamManager != null) {
								StreamManager.setPaused(false);
							}
							break;
						case TelephonyManager.CALL_STATE_RINGING:
							if (service.penStreamManager != null) {
								StreamManager.setPaused(true);
							}
							break;
					}
				}
				
				if (action
						.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
					// A missing state extra yields ERROR, which matches no case and is ignored.
					int state = intent
							.getIntExtra(
									BluetoothAdapter.EXTRA_STATE,
									BluetoothAdapter.ERROR);
					
					switch (state) {
					case BluetoothAdapter.STATE_ON:
						Log.w("DOTnoteService", "[ADP601] startStreamReceiver");
						// A release at STATE_TURNING_OFF cleared the manager: take a new one, as onCreate does.
						service.penStreamManager = StreamManager.getInstance(service);
						if (service.penStreamManager != null) {
							service.penStreamManager.initPenManager();
							service.penStreamManager.requestStreamFromPen();
						}
						break;
					case BluetoothAdapter.STATE_TURNING_OFF:
							service.penStreamManager.release();
						break;
					}
				} else if (action
						.equals("com.rallavio.android.StreamPenActivity")) {
					
					// A missing id defaults to 0, which matches none of the handled ids 17, 18, 19
					// and 22.
					int msgId = intent.getIntExtra("DotNote.MsgId", 0);
					switch (msgId) {
					case 17: {
						// Device address received: store it and mark the pen connected
						DOTnoteService.streamData = intent.getExtras().get(
								"DotNote.MsgData").toString();
						if (service.penStreamManager != null){
							service.penStreamManager.setDeviceAddress(DOTnoteService.streamData);
							service.penStreamManager.markConnected();
						}
					}
						break;
					case 18: {
						service.penStreamManager.stopEventThread();
					}
						break;
					case 19: {
						// Auto-start is enabled only while a pen is connected.
						if (service.penStreamManager != null && service.penStreamManager.isConnected()){
							service.penStreamManager.enableAutoStart();
						}
					}
						break;
						
					case 22:{
						// Re-apply the last known device address
						if (service.penStreamManager != null){
							// This uses the static address stored by message 17 and passes null if
							// no such message has arrived in this process.
							service.penStreamManager.setDeviceAddress(DOTnoteService.streamData);
						}
					}
					break;
					}
				} else if (action.equals("DOTnoteHidStreamManager")) {

					// A missing extra reads as false, which unpauses streaming.
					Boolean isTrue = intent.getBooleanExtra("StartStreamViewIgnore",false);
					StreamManager.setPaused(isTrue);
					
				} else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				
					BluetoothDevice connDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					
					// indexOf must be greater than 0, so the substring has to appear after the
					// first character: "ADP601" (index 3) passes, while "601pen" (index 0) does
					// not.
					if ((connDev != null) && !TextUtils.isEmpty(connDev.getName())
							&& connDev.getName().indexOf("601") > 0) {
						Boolean isExternalEnabled = DialogUtils.isExternalStorageMounted();
						if (isExternalEnabled != true) {
							service.deviceMonitor.notifyNoSdcard();
							return;
						}
					}
				} else if (action
						.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
					
					BluetoothDevice disDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					String dicName = disDev.getName();
					
					// The same rule as on connect, with "201" required after the first character
					// of the name.
					if ((disDev != null) && !TextUtils.isEmpty(dicName)
							&& dicName.indexOf("201") > 0) {
						disDev.getAddress();
					}
				
				} else if (action.equals("com.hexad.bluezime.error")) {
					
					if (service.penStreamManager != null && service.penStreamManager.isNotificationShown()) {
						// Launches StreamingViewerActivity through a PendingIntent with request
						// code 0 and no flags, sent at once from the receiver's context.
						PendingIntent pi = PendingIntent.getActivity(context,
								0, new Intent(context,
										StreamingViewerActivity.class), 0);
						try {
							pi.send();
						} catch (PendingIntent.CanceledException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}
	}

	
}
