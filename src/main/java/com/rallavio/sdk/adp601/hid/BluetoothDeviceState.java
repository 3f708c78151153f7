/*
 * States of a Bluetooth device link, from initial through connecting, connected, failed and
 * stopped.
 */
package com.rallavio.sdk.adp601.hid;

public enum BluetoothDeviceState {
	DEV_BT_INIT, 
	DEV_BT_STATE_STOP, 
	DEV_BT_STATE_CONNECTED, 
	DEV_BT_STATE_CONNECTTING, 
	DEV_BT_STATE_CONNECT_FAIL;

}
