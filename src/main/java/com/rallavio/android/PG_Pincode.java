/*
 * A sticky bound service whose state is kept in static fields shared by the class: a Bluetooth
 * device, a context and a pin-request flag. Binding returns a PincodeBinder that wraps this
 * instance.
 */
package com.rallavio.android;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class PG_Pincode extends Service
{

	static BluetoothDevice device;
	private final IBinder binder = new PincodeBinder(this);

	
	static Context context = null;	
	static boolean pinRequested = false;

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}


	/**
	 * Only the device is cleared, and the context and flag keep their values.
	 */
	public static void clearDevice() {
		device = null;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
	    return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    return START_STICKY;
	}
}
