/*
 * Single entry point for streaming pen data: getInstance() builds the manager, one Bluetooth and
 * one USB client and the shared state holder once. connectUsb() or connectBluetooth() routes the
 * chosen client's events to a StreamEventForwarder, silences the other client, and moves the state
 * through CONNECTING to CONNECTED or DISCONNECTED. start() then launches reading for the connected
 * device type, and stop() disconnects the client for the recorded type. The forwarder sends events
 * to the app listener, or to pgcControl while active is set.
 */
package com.rallavio.sdk.adp601.hid;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

public final class HidStreamManager {
	private static HidStreamManager hidStreamManager = null;
	private static BluetoothHidClient bluetoothCollector = null;
	static UsbHidClient usbCollector = null;
	static HidStateManager stateManager = null;
	private static BluetoothDeviceState deviceState  = BluetoothDeviceState.DEV_BT_INIT;
	static Context appContext = null;
	PGCControl pgcControl = new PGCControl();
	protected boolean connected = false;
	private PenDeviceType connectionType = PenDeviceType.NONE;	
	protected HidEventListener listener = null; 
	/**
	 * Created with the field, so both connect paths hand their client the same forwarder.
	 */
	private HidEventListener eventForwarder = new StreamEventForwarder(this);
	String address = null;
	/**
	 * While true, StreamEventForwarder sends pen events to pgcControl instead of to listener.
	 */
	boolean active = false;
	HidSessionListener callback = null;
	
	/**
	 * Only the first call's context is kept and later ones are ignored; synchronized so concurrent
	 * first calls create a single set of clients.
	 */
	public static synchronized HidStreamManager getInstance(Context context) {		
		if(hidStreamManager == null) {
			hidStreamManager = new HidStreamManager();		
			appContext = context;	
			bluetoothCollector = new BluetoothHidClient();
			usbCollector = new UsbHidClient();	
			stateManager = HidStateManager.getInstance();	
			
		}
		return hidStreamManager;
	}
	
	/**
	 * Does nothing unless the state is CONNECTED. Bluetooth and PGD601 get a reader thread at
	 * maximum priority; TDN101 only gets startUsbPen(), with no thread.
	 */
	public static void start(PenDeviceType connectType) {
		if(stateManager.getState().connectionState != ConnectionState.CONNECTED) {
			// devState is not connected so just return
			Log.e("HidStreamManager", "[SDK_601] devState is not connected so just return!!!!!");
		} else {
			if(connectType == PenDeviceType.BLUETOOTH_ADP_601) { 
				// ADP601
				Thread bt_run_thread = new Thread(bluetoothCollector); // runnable 에 의해 run() 호출		
				bt_run_thread.start();	// THREAD RUN		
				bt_run_thread.setPriority(Thread.MAX_PRIORITY);
			} else if(connectType == PenDeviceType.USB_PGD_601) { 
				// PGD601
				Thread usb_run_thread = new Thread(usbCollector); // runnable 에 의해 run() 호출					
				usb_run_thread.start();	// THREAD RUN
				usb_run_thread.setPriority(Thread.MAX_PRIORITY); 
			} else if(connectType == PenDeviceType.USB_TDN_101) {
				// TDN101
				usbCollector.startUsbPen();
			}
		}

    }
	
	/**
	 * Returns the same PenStatus object that the static setters change, not a copy.
	 */
	protected static PenStatus getStateHolder() {
	    return stateManager.getState();
	}

	public final void stop() {
		// Skipped when already DISCONNECTED, so a repeated stop() does nothing.
		if(stateManager.getState().connectionState !=  ConnectionState.DISCONNECTED) {			
			// For Bluetooth, disconnect() sends no onDisconnected event, so the app listener hears
			// nothing from this path.
			stateManager.setConnectionState(ConnectionState.DISCONNECTED);
			PenDeviceType type = stateManager.getState().deviceType;
			if(type == PenDeviceType.USB_TDN_101 || type == PenDeviceType.USB_PGD_601) {
				usbCollector.disconnect();
			} else if(type == (PenDeviceType.BLUETOOTH_ADP_601)) {
					// With active set, pgcControl is finished and the session callback dropped
					// before the link closes, matching what the forwarder does on a disconnect
					// event.
					if(active) {		               
			              pgcControl.finish();
			              if(callback != null) {
			                 callback = null;
			              }
			              active = false;
			           }
					bluetoothCollector.disconnect();
			}
			connected = false;
		}
	}

	protected final void setListener(HidEventListener hidlistener) {
		listener = hidlistener;
	}

	public final boolean connectUsb(Context context, PenDeviceType connectType, UsbApr penState, UsbDevice usbDevice) {
		// Only the two USB types are accepted; the Bluetooth client gets a null listener so its
		// events stop reaching the forwarder.
		if(connectType == (PenDeviceType.USB_TDN_101) || connectType == (PenDeviceType.USB_PGD_601)) { // PenDeviceType.USB_TDN_101
				usbCollector.setListener(eventForwarder);
				bluetoothCollector.setListener(null);		
			} else {
				return false;
		}
		
	    if(connectType == PenDeviceType.USB_TDN_101) {
	        stateManager.setConnectionType(PenDeviceType.USB_TDN_101);
			stateManager.setConnectionState(ConnectionState.CONNECTING);
			// connected holds the client's result, and the state set below follows it.
			connected = usbCollector.connectUsbApr(context, penState, usbDevice);
	    } else if(connectType == PenDeviceType.USB_PGD_601) {
	    	stateManager.setConnectionType(PenDeviceType.USB_PGD_601);
			stateManager.setConnectionState(ConnectionState.CONNECTING);
			connected = usbCollector.connectUsb(context, usbDevice);
	    } else {
	    	return false;
	    }	

		if(!connected) {		        
			stateManager.setConnectionState(ConnectionState.DISCONNECTED);
		} else {
			stateManager.setConnectionState(ConnectionState.CONNECTED);
		}
		
		return connected;
	}

	public final boolean connectBluetooth(PenDeviceType type, String string) {
		
		if(type != PenDeviceType.BLUETOOTH_ADP_601) {
			//스트림 모드에서는 bluetooth pen만 가능함
			return false;
		}

		// Type and CONNECTING are recorded before the blocking connect, so getState() shows the
		// attempt while it runs.
		stateManager.setConnectionType(type);
        stateManager.setConnectionState(ConnectionState.CONNECTING);

		
		// The USB client gets a null listener so only Bluetooth events reach the forwarder.
		bluetoothCollector.setListener(eventForwarder);
        usbCollector.setListener(null);
		// Blocks for the socket setup, which runs up to two attempts.
		connected = bluetoothCollector.connectAddress(string); // connect

		// The state always ends CONNECTED or DISCONNECTED here, never left at CONNECTING.
		if(!connected) {	 		       
        	stateManager.setConnectionState(ConnectionState.DISCONNECTED);
		} else {
			stateManager.setConnectionState(ConnectionState.CONNECTED);
		}	    
		return connected;
	}

}
