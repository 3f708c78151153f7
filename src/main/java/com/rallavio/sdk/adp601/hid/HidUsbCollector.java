/*
 * Reads pen data from a USB HID device and turns pen coordinate events into session, stroke and
 * button events for the HidParser base. There are two connection paths. connect opens the device
 * through UsbManager and finds an interrupt IN endpoint that run() then reads in a loop, passing
 * each report to handleReport. connectPen instead hands the device to UsbApr and registers a
 * native callback, and CallBackCoordinate maps coordinate events to HidParser calls. Both paths
 * call resetSessionFlags first, which creates the pauseLock that run() locks on. disconnect ends
 * the read loop by clearing running and releases the connection and UsbApr.
 */
package com.rallavio.sdk.adp601.hid;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public abstract class HidUsbCollector extends HidParser
        implements Runnable {

    static{
        // Loads the native library behind RegisterCallBackCoord and SetCallBackStartFlag; if it
        // cannot be found, loading the class fails with UnsatisfiedLinkError.
        System.loadLibrary("apr3_jni");
    }

    private static HidUsbCollector instance = null;

    /**
     * Volatile because disconnect may clear it from a thread other than the one in run(); the loop
     * then ends once the read in progress returns.
     */
    protected volatile boolean running = true;

    /**
     * True after connect finds a readable endpoint, or after connectPen; disconnect clears it.
     */
    protected boolean connected = false;
    Context context = null;

    private UsbEndpoint inEndpoint = null;
    private UsbEndpoint outEndpoint = null;
    private UsbDeviceConnection connection = null;
    private UsbInterface usbInterface = null;

    /**
     * Private and never added to within this class, so the list stays empty and readReport
     * initializes its request on every call.
     */
    private final LinkedList pendingRequests =
            new LinkedList<UsbRequest>();

    // APR3
    public UsbApr apr = null;
    /**
     * Set by the first type 1 or type 3 event in CallBackCoordinate, so onNewSession fires once
     * per session; resetSessionFlags clears it.
     */
    boolean sessionStarted = false;
    /**
     * While zero, the next type 3 event in a started session is dropped and raises it to 1; end
     * and button events set it back to zero.
     */
    int skipCount = 0;

    long penSerial = 0;
    private PenSerialNumber penInfo = null;

    /**
     * True after a button-page event, so a run of such events calls onEndEvent only once; types 1,
     * 2 and 3 clear it, and type 4 leaves it.
     */
    boolean penDown = false;

    /**
     * Created lazily by resetSessionFlags and kept across sessions; run() waits on it while paused
     * is true.
     */
    protected Object pauseLock = null;
    private boolean paused;

    /**
     * Static, so the last connect or connectPen call sets it for every instance.
     */
    static private String deviceAddress = null;

    /**
     * Blocks on one interrupt IN transfer and copies the report into out, sized by its first byte
     * as report ID. IDs 0x5, 0xF and 0x14 keep the default of 3 bytes, and the other listed IDs
     * get fixed lengths up to 46. Any other ID copies 0 bytes, which run() skips. out must hold at
     * least 46 bytes, and the method returns -1 with no connection. Example: a report starting
     * with 0x0b copies 35 bytes and returns 35.
     */
    private int readReport(byte[] out) {
        UsbRequest currentRequest = new UsbRequest();
        int length = 3;
        ByteBuffer byteBuffer = ByteBuffer.allocate(0x120);
        if (connection == null) {
            return -1;
        }

        // If pendingRequest is empty, then I think initialize() needs to be called.
        synchronized (pendingRequests) {
            if (pendingRequests.isEmpty()) {
                currentRequest.initialize(connection, inEndpoint);
            }
        }

        currentRequest.setClientData(context);
        currentRequest.queue(byteBuffer, 96);
        // requestWait blocks until a queued request on this connection completes; queue was given
        // 96 bytes, so at most that much lands in the 0x120-byte buffer.
        connection.requestWait();
        switch (byteBuffer.get(0)) {

            case 0x1:
                length = 10;
                break;
            case 0x5:
                break;
            case 0x6:
                length = 6;
                break;
            case 0xb:
                length = 35;
                break;
            case 0xc:
                length = 46;
                break;

            case 0x9:
                length = 25;
                break;
            case 0xD:
                length = 4;
                break;
            case 0xe:
                length = 11;
                break;
            case 0xF:
                break;
            case 0x14:
                break;
            default:
                length = 0;
                break;
        }
        System.arraycopy(byteBuffer.array(), 0, out, 0, length);
        // Each call closes its request and builds a fresh one on the next read.
        currentRequest.close();

        return length;
    }

    /**
     * Both connect paths call this before anything else, and run() relies on pauseLock being
     * non-null.
     */
    private void resetSessionFlags() {
        if (pauseLock == null) {
            pauseLock = new Object();
        }
        paused = false;
        running = true;
        sessionStarted = false;

    }

    /**
     * pentype 1 to 4 select types 1 to 4, and any other value becomes type 6, which the second
     * switch ignores. A page on the button list overrides pentype as type 5.
     */
    public synchronized void CallBackCoordinate(int pentype, int coord_x, int coord_y, int dw_pressure, int interf_type, long packedAddr, long arrangeAddr) {
        int type;

        // arrangeAddr fills the high 32 bits and packedAddr is ORed into the low half; for example
        // arrangeAddr 1 and packedAddr 2 give 0x0000000100000002.
        long page_address_64 = arrangeAddr;
        page_address_64 <<= 32;
        page_address_64 |= packedAddr;

        PackedPageAddress page = new PackedPageAddress(page_address_64);

        // contains is a substring test, so a page string that merely includes one of the listed
        // addresses also takes the button path.
        String pageInfo = page.toString();

        // These page addresses are handled as a button press
        if (pageInfo.contains("2237.0.14.92")) {
            type = 5;
        } else if (pageInfo.contains("2237.0.15.0")) {
            type = 5;
        } else if (pageInfo.contains("2237.0.15.16")) {
            type = 5;
        } else if (pageInfo.contains("2237.0.29.72")) {
            type = 5;
        } else if (pageInfo.contains("2237.0.29.88")) {
            type = 5;
        } else if (pageInfo.contains("2237.0.0.20")) {
            type = 5;
        } else {

            switch (pentype) {
                case 1:
                    type = 1;
                    break;
                case 2:
                    type = 2;
                    break;
                case 3:
                    type = 3;
                    break;
                case 4:
                    type = 4;
                    break;

                default:
                    type = 6;
                    break;
            }
        }


        switch (type) {
            case 1:
                if (!this.sessionStarted) {
                    // serial is the HidParser field that connectPen fills from UsbApr.
                    onNewSession(System.currentTimeMillis(), 7777, 0x501, serial.toString());
                    this.sessionStarted = true;
                }

                onSyncEvent();
                this.penDown = false;
                break;
            case 2:
                onEndEvent();

                this.skipCount = 0;
                this.penDown = false;
                break;
            case 3:
                // With no session yet, a type 3 event only starts one. After that, the first type
                // 3 with skipCount 0 is dropped. So from a fresh connect with no type 1 event, the
                // third type 3 event is the first sent to onPenData.
                if (!this.sessionStarted) {
                    onNewSession(System.currentTimeMillis(), 7777, 0x501, serial.toString());
                    this.sessionStarted = true;
                } else if (this.sessionStarted) {
                    if (skipCount > 0) {

                        // The byte cast keeps the low 8 bits of dw_pressure before scaleLevel;
                        // coordinates are shifted by 256 and cut to short, so coord_x 1000 is sent
                        // as 1256.
                        byte pressure = scaleLevel((byte) dw_pressure);
                        onPenData(System.currentTimeMillis(), page_address_64, (short) (coord_x + 256), (short) (coord_y + 256), pressure);

                    } else {
                        this.skipCount += 1;
                    }
                }
                this.penDown = false;
                break;
            case 4:
                getStatus();
                break;
            case 5:
                // penDown stays true until a type 1, 2 or 3 event, so repeated button pages end
                // the stroke once but report a button every time.
                if (!this.penDown) {
                    onEndEvent();
                }
                this.penDown = true;
                this.skipCount = 0;
                onButtonEvent(2);
                break;

            default:
                break;
        }
    }

    public native void RegisterCallBackCoord();

    /**
     * startUsbPen passes true; nothing in this class passes false.
     */
    public native void SetCallBackStartFlag(boolean flag);

    /**
     * Waits 500 ms first; an interrupt cuts the wait short and is ignored. It then clears running
     * and connected so run() leaves its loop after its current read. It releases the interface
     * before closing the connection, drops the endpoint and context references, closes UsbApr on
     * the pen path, and reports through getStatus. run() also calls it after repeated failures,
     * and onOutputReport calls it on a failed transfer.
     */
    public final void disconnect() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        running = false;
        connected = false;
        Log.d("HidUsbCollector", "[SDK_601] UsbDisconnectReq ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ start!!");
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
        }

        if (context != null) {
            context = null;
        }

        if (connection != null) {
            connection = null;
        }

        if (inEndpoint != null) {
            inEndpoint = null;
        }

        if (outEndpoint != null) {
            outEndpoint = null;
        }

        if (apr != null) {
            apr.closeDevice();
            apr = null;
        }
        Log.d("HidUsbCollector", "[SDK_601] UsbDisconnectReq ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ end!!");
        getStatus();
    }

    /**
     * Does nothing; output in this class goes through onOutputReport.
     */
    @Override
    public final void sendReport(byte[] data, int reportID) {
    }

    /**
     * Opens dev through UsbManager and claims interface 0 with force set, which lets Android
     * detach a kernel driver. The connection is kept only if an interrupt IN endpoint exists, and
     * true is returned exactly then. connected is set before the attempt and cleared on failure,
     * and a null dev also gives false.
     */
    protected final boolean connect(Context context, UsbDevice dev) {
        UsbDeviceConnection con = null;

        deviceAddress = "0:0:0:0:0:0";
        this.connected = true;
        resetSessionFlags();
        initialize(2);
        this.context = context;
        if (dev != null) {
            con = ((UsbManager) this.context.getSystemService(Context.USB_SERVICE)).openDevice(dev);
            if (con != null && con.claimInterface(dev.getInterface(0), true)) {
                usbInterface = dev.getInterface(0);
                boolean inEndpointFound = false;
                // The scan stops at the first interrupt IN endpoint. Interrupt OUT endpoints seen
                // before it are kept, with the last one winning, and endpoints after it are not
                // examined.
                for (int i = 0; i < usbInterface.getEndpointCount(); i++) {

                    if (usbInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                        if (usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
                            inEndpoint = usbInterface.getEndpoint(i);
                            inEndpointFound = true;
                            break;
                        } else {
                            outEndpoint = usbInterface.getEndpoint(i);
                        }
                    }
                }
                // Without an interrupt IN endpoint the device cannot be read
                if (!inEndpointFound) {
                    con.releaseInterface(usbInterface);
                    con.close();
                    con = null;
                }
            } else {
                if (con != null) {
                    con.close();
                }
                con = null;
            }
        } else {
            con = null;
        }
        connection = con;
        if (connection == null) {
            this.connected = false;
        }

        StringBuilder output = new StringBuilder();
        output.append("g_app_context :  " + this.context);
        output.append("  g_usb_device :  " + dev);
        output.append("  m_usb_reader :  " + connection);

        return this.connected;

    }

    /**
     * Pen path through UsbApr: connection is left as it was, and the method always returns true.
     * The callback is registered before the device is opened, and startUsbPen later sets the
     * callback start flag.
     */
    protected final boolean connectPen(Context context, UsbApr usbApr, UsbDevice dev) {
        Log.d("HidUsbCollector", "[SIO] ReqUSBConnect() TDN-601 request connection");
        resetSessionFlags();
        initialize(1);
        deviceAddress = "0:0:0:0:0:1";
        this.context = context;
        apr = usbApr;

        Log.d("HidUsbCollector", "[SIO] InitUsbPenDevice() ");
        RegisterCallBackCoord();

        apr.openDevice();
        apr.requestStop();

        Log.d("HidUsbCollector", "[SDK_601]SetUsbDeviceInfo]");

        if (null != apr) {
            penSerial = apr.getSerialNumber();
        } else {
            penSerial = 0;
        }

        // serial, which onNewSession receives in CallBackCoordinate, comes from a second
        // getSerialNumber call; penSerial keeps the raw long for the log line.
        serial = new PenSerialNumber(apr.getSerialNumber());

        Log.d("HidUsbCollector", "[SDK_601]SetUsbDeviceInfo]" + "PenSerial long = " + penSerial + ", Pen Serial  = " + serial.toString());

        this.connected = true;

        StringBuilder output = new StringBuilder();
        output.append("g_app_context :  " + this.context);
        output.append("  g_usb_device :  " + dev);
        output.append("  m_usb_reader :  " + connection);

        return this.connected;

    }

    @Override
    protected final void onOutputReport(byte[] data, int length) {
        if (connection != null) {
            try {
                // Under the USB HID class standard, 33 (0x21) is a host-to-device class request to
                // an interface and 9 is SET_REPORT. 532 (0x0214) carries report type 2, output, in
                // its high byte and report ID 0x14 in its low byte. Any exception from the
                // transfer disconnects.
                connection.controlTransfer(33, 9, 532, 0, data, length, 0);
            } catch (Exception e) {
                disconnect();
            }
        }
    }

    /**
     * The session itself starts in CallBackCoordinate on the first type 1 or type 3 event; the
     * branch here only logs.
     */
    public final void startUsbPen() {
        Log.d("HidUsbCollector", "[SDK_601][Service]StartusbPen]");
        SetCallBackStartFlag(true);
        if (!this.sessionStarted) {
            Log.d("HidUsbCollector", "[SDK_601]StartUsbPen]" + " onNewSession");
        }
    }

    /**
     * Reads reports until running is cleared and hands each non-empty one to handleReport, with
     * its first byte as report ID. Without a connection from connect, readReport returns -1 and
     * nothing is handled.
     */
    @Override
    public void run() {
        // 96 bytes matches the size readReport queues and covers its longest copy of 46 bytes.
        byte[] usbReadBuf = new byte[96];
        synchronized (this) {
            int readErrors = 0;
            while (running) {
                try {
                    // If resetSessionFlags has not run, pauseLock is null and this throws. That failure
                    // is counted below.
                    synchronized (pauseLock) {
                        while (paused) {
                            try {
                                pauseLock.wait();
                            } catch (Exception e) {
                                Log.e("HidUsbCollector", "[SDK_601]run] wait pause exception: " + e.getMessage());
                            }
                        }
                    }
                } catch (Exception e) {
                    // readErrors counts only pause-block failures and is not reset, so the
                    // eleventh such failure disconnects and ends the loop.
                    readErrors++;
                    if (readErrors > 10) {
                        Log.e("HidUsbCollector", "[SDK_601] Exception@USBReadThread " + e.getMessage());
                        disconnect();
                        running = false;
                    }
                    continue;
                }
                try {
                    // Failures while reading or handling a report are swallowed and the loop goes
                    // on; they do not count toward readErrors.
                    if (readReport(usbReadBuf) > 0) {
                        handleReport(2, usbReadBuf[0], usbReadBuf[0], usbReadBuf);
                    }
                } catch (Exception e) {
                }

            }
        }
    }
}
