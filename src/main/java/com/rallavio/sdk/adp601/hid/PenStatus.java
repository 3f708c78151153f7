package com.rallavio.sdk.adp601.hid;

/**
 * Provides the client information about the current pen status. 
 * You can check pen connection status and pen type.
 *
 * Be retreived using getStatus() method of PenServiceManager class.
 * 
 */
public final class PenStatus {
    /**
     * Connection state of the pen.
     */
    public ConnectionState connectionState=null;

    /**
     * Device type of the pen.
     */
    public PenDeviceType deviceType=null;

    /**
     * A new status reads as disconnected with no identified device rather than null.
     */
    public PenStatus() {
        this.connectionState = ConnectionState.DISCONNECTED;
        this.deviceType = PenDeviceType.NONE;
    }
}
