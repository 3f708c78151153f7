package com.rallavio.android;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rallavio.android.stream.StreamManager;
import com.rallavio.android.ui2.MessageNotifier;
import com.rallavio.sdk.adp601.hid.HidServiceCallback;
import com.rallavio.sdk.adp601.hid.PenDeviceType;

/**
 * DOTnoteService
 */
public class DOTnoteService extends Service {
	
	public static String streamData;
	public int streamState = 0;
	private String phoneStateAction = "android.intent.action.PHONE_STATE";
	
	StreamManager penStreamManager = null;	
	private BluetoothAdapter bluetoothAdapter = null;
	MessageNotifier deviceMonitor = null;
	
	 /** IBinder target that allows to access this service */
	 private IBinder binder = new ServiceBinder(this);
	 
	 /** Receiver for events */
	 private final BroadcastReceiver eventReceiver = new ServiceEventReceiver(this);

	 static {
		streamData = null;
	}
	 
	/**
	 * Constructor
	 *
	 */
	public DOTnoteService() {
	}
	
	 /**
	  * Entry point to start service
	  * @param context parent context
	  * @return instance of started service
	  */
	 public static ComponentName start(Context context){
	 	
	 	Intent service = new Intent(context, DOTnoteService.class);
		return context.startService(service);	 	 
	 }
	
	@Override
	protected void finalize() {
	}

	/**
	 * Bind Service
	 * 
	 * Returns the binder that gives access to this service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * OnCreate
	 * 
	 */
	@Override
	public void onCreate() {
		Log.i("DOTnoteService", "[ADP601] OnCreate.............................................");
		deviceMonitor = new MessageNotifier(this);
		IntentFilter filter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);// 블루투스 연결 정보 전달
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);// 블루투스 연결 해지
		filter.addAction("com.rallavio.android.StreamPenActivity");
		filter.addAction("DOTnoteHidStreamManager");
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction("com.hexad.bluezime.error");			
		filter.addAction(phoneStateAction);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		registerReceiver(eventReceiver, filter);
		
		penStreamManager = StreamManager.getInstance(DOTnoteService.this);
		if(penStreamManager!=null)
			penStreamManager.initPenManager();
	}

	/**
	 * OnDestroy
	 * 
	 */
	@Override
	public void onDestroy() {
		penStreamManager.release();
		unregisterReceiver(eventReceiver);

		Intent intent = new Intent("com.rallavio.android.*");
		intent.putExtra("DotNote.MsgId", 50);
		sendBroadcast(intent);
	}

	/**
	 * OnStartCommand
	 * 
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
		
	/**
	 * Stop Streaming
	 * 
	 * Resumes the pen manager, if there is one.
	 */	
	public final void stopStreaming() {
		if (penStreamManager != null)
			penStreamManager.resumePenManager();
	}

	/**
	 * Disable Streaming
	 * 
	 * Pauses the pen manager, if there is one.
	 */	
	public final void disableStream() {
		if (penStreamManager!= null) 
			penStreamManager.pausePenManager();		
	}
	
	/**
	 * Start Streaming
	 * 
	 * @param macAddress
	 * 				bluetooth address
	 * @param callback 
	 * 				call back function
	 * 
	 */
	public final void startStreaming(String macAddress, HidServiceCallback callback) {
		if (penStreamManager != null)
			penStreamManager.registerListener(macAddress, callback);
	}
	
	/**
	 * Gets service connectivity
	 * 
	 * @return connection type of the pen, NONE if there is no manager
	 * 
	 */	
	public final PenDeviceType getDeviceType() {
		PenDeviceType deviceType = PenDeviceType.NONE;
		if (penStreamManager != null)
			deviceType = penStreamManager.getConnectionType();
		return deviceType;
	}
	
	/**
	 * Device Connection state
	 * 
	 * @return
	 * 		true : if connected
	 * 		false : if disconnected
	 * 
	 */
	public final boolean isConnected() {
		boolean connectionState = false;
		if (penStreamManager != null)
			connectionState = penStreamManager.isConnected();
		return connectionState;
	}
}
