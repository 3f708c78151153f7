package com.rallavio.sdk.adp601.hid;

/**
 * Specified the connected pen device type.
 * 
 */
public enum PenDeviceType {
	/**
	 * Unidentified device type. This value returns before identifying the pen device using data from the pen device.
	 */
	NONE,
	
	/**
	 * ADP-601 device type of Bluetooth connection.
	 */
	BLUETOOTH_ADP_601,

	/**
	 * TDN-101 device type of USB connetion
	 */
	USB_TDN_101,
	
	/**
	 * PGD-601 device type of USB connection
	 */
	USB_PGD_601;
}
