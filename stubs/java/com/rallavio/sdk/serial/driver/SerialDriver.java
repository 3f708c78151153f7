// Stand-in for the outside USB serial driver (com.rallavio.sdk.serial.driver), which no registry serves.
package com.rallavio.sdk.serial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;

/**
 * Stand-in for the outside USB serial driver the SDK was built with (not available from any
 * registry). A small working driver over Android's UsbManager and UsbDeviceConnection, with only
 * the members UsbApr and SerialInputReader use: bulk reads and writes on the device's first
 * interface, and an FTDI-style EEPROM read through vendor control requests.
 */
public class SerialDriver {
    private static final int TIMEOUT_MS = 500;

    /**
     * FTDI vendor request that reads one 16-bit EEPROM word; the index is the word address.
     */
    private static final int READ_EEPROM_REQUEST = 0x90;

    private final UsbManager manager;
    private final UsbDevice device;
    private UsbDeviceConnection connection = null;
    private UsbInterface usbInterface = null;
    private UsbEndpoint readEndpoint = null;
    private UsbEndpoint writeEndpoint = null;

    SerialDriver(UsbManager manager, UsbDevice device) {
        this.manager = manager;
        this.device = device;
    }

    public final UsbDevice getDevice() {
        return device;
    }

    /**
     * Opens the device and claims interface 0, keeping its first bulk IN and bulk OUT endpoints.
     */
    public void open() throws IOException {
        connection = manager.openDevice(device);
        if (connection == null) {
            throw new IOException("Could not open device " + device.getDeviceName());
        }
        usbInterface = device.getInterface(0);
        if (!connection.claimInterface(usbInterface, true)) {
            close();
            throw new IOException("Could not claim interface of " + device.getDeviceName());
        }
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                continue;
            }
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN && readEndpoint == null) {
                readEndpoint = endpoint;
            } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT && writeEndpoint == null) {
                writeEndpoint = endpoint;
            }
        }
        if (readEndpoint == null || writeEndpoint == null) {
            close();
            throw new IOException("No bulk endpoints on " + device.getDeviceName());
        }
    }

    public void close() {
        if (connection != null) {
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
            }
            connection.close();
        }
        connection = null;
        usbInterface = null;
        readEndpoint = null;
        writeEndpoint = null;
    }

    /**
     * Returns the number of bytes read, 0 when nothing arrived before the timeout.
     */
    public int read(byte[] dest) throws IOException {
        if (connection == null) {
            throw new IOException("Device not open");
        }
        int count = connection.bulkTransfer(readEndpoint, dest, dest.length, TIMEOUT_MS);
        return count < 0 ? 0 : count;
    }

    public int write(byte[] src) throws IOException {
        if (connection == null) {
            throw new IOException("Device not open");
        }
        int count = connection.bulkTransfer(writeEndpoint, src, src.length, TIMEOUT_MS);
        if (count < 0) {
            throw new IOException("Write failed on " + device.getDeviceName());
        }
        return count;
    }

    /**
     * Fills dest word by word, little-endian, from the device's EEPROM.
     */
    public void readEeprom(byte[] dest) throws IOException {
        if (connection == null) {
            throw new IOException("Device not open");
        }
        byte[] word = new byte[2];
        for (int i = 0; i + 1 < dest.length; i += 2) {
            int count = connection.controlTransfer(UsbConstants.USB_DIR_IN | UsbConstants.USB_TYPE_VENDOR,
                    READ_EEPROM_REQUEST, 0, i / 2, word, 2, TIMEOUT_MS);
            if (count != 2) {
                throw new IOException("EEPROM read failed at word " + (i / 2));
            }
            dest[i] = word[0];
            dest[i + 1] = word[1];
        }
    }
}
