// Stand-in for the outside USB serial driver (com.rallavio.sdk.serial.driver), which no registry serves.
package com.rallavio.sdk.serial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Stand-in for the outside USB serial driver's prober (see SerialDriver): finds the pen maker's
 * USB serial pen (vendor 0x1E61, product 0x0501) among the attached devices.
 */
public final class SerialDriverFactory {
    private static final int VENDOR_ID = 0x1E61;
    private static final int PRODUCT_ID = 0x0501;

    private SerialDriverFactory() {
    }

    /**
     * Returns a driver for the first matching device, or null when none is attached.
     */
    public static SerialDriver acquire(UsbManager manager) {
        if (manager == null) {
            return null;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (device.getVendorId() == VENDOR_ID && device.getProductId() == PRODUCT_ID) {
                return new SerialDriver(manager, device);
            }
        }
        return null;
    }
}
