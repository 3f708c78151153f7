/*
 * Outcome of a Bluetooth connect attempt, as read by ConnectRetryThread.
 */
package com.rallavio.sdk.adp601.hid;

public enum ConnectFailCause {
	CAUSE_SUCCESS    ,
	CAUSE_TIMEOUT    ,
	CAUSE_POWER_OFF  ,
	CAUSE_DEVICE_BUSY,
	CAUSE_CANCELLED	 ,
	CAUSE_UNKNOWN;

}
