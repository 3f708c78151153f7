/*
 * Connection states that PenStatus reports for the pen.
 */
package com.rallavio.sdk.adp601.hid;

public enum ConnectionState {
    CONNECTED, CONNECTING, DISCONNECTED;
}
