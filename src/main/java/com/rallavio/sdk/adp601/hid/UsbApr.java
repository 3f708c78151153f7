/*
 * Drives a USB serial pen device for a native library. getSerialDevice acquires a serial driver
 * through the UsbManager given to setUsbManager. openDevice then opens the driver, reads a
 * 128-byte EEPROM image and passes it to native code, starts a SerialInputReader on a
 * single-thread executor, and starts the native side; closeDevice takes this down again. test_read
 * and test_write wrap the driver's read and write and return 0 when no device is held or an
 * IOException occurs. PG_Service calls setContext, setUsbManager and getSerialDevice on a new
 * instance before handing it to the stream manager.
 */
package com.rallavio.sdk.adp601.hid;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.rallavio.sdk.serial.driver.SerialDriver;
import com.rallavio.sdk.serial.driver.SerialDriverFactory;
import com.rallavio.sdk.io.SerialErrorListener;
import com.rallavio.sdk.io.SerialInputReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Bridge between the native APR library and the USB serial device.
 */
public class UsbApr implements Parcelable
{
    /**
     * Class name for log messages.
     */
    final String TAG = UsbApr.class.getSimpleName();

    /**
     * Reference to the serial device.
     */
    private SerialDriver mSerialDevice;

    /**
     * Executor running the IO manager.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Load libraries and perform JNI operations.
    static
    {

        // Runs once, when the class is first initialized; if the library cannot be found, the
        // class fails to initialize with an UnsatisfiedLinkError.
        System.loadLibrary("apr3_jni");

    }

    /**
     * openDevice calls this with the EEPROM image it has just read, before StartNative.
     */
    public native void UpdateEEpromdata(byte[] data,int length);
    public native void StartNative();
    /**
     * Called by closeDevice, and by test_read after repeated read failures.
     */
    public native void Stopthread();

    /**
     * Set through setUsbManager and used only by getSerialDevice, so it must be set before that
     * call.
     */
    private UsbManager mUsbManager = null;

    /**
     * Internal status variable to track operations.
     */
    boolean initialized = false;

    /**
     * Internal status variable to track operations.
     */
    public boolean stopped = false;

    /**
     * Counter for read errors.
     */
    int readErrorCount = 0;

    /**
     * Internal status variable to track operations.
     */
    boolean debug = false;

    /**
     * Reference to IO manager.
     */
    private SerialInputReader mIoManager;


    /**
     * Listener for IO exceptions.
     */
    private final SerialErrorListener ioListener = new RunnerStopListener(this);

    /**
     * Pen serial number read from the EEPROM.
     */
    long penSerialNumber = 0;

    /**
     * Length of packet buffer.
     */
    private static final int PACKET_BUF = 4096;

    /**
     * Buffer for read data.
     */
    byte[] mReadBuffer = new byte[PACKET_BUF];

    /**
     * Supplied by the owning service through setContext.
     */
    Context mContext = null;

    public final void setContext(Context context) {mContext = context;}




    byte[] buffer = new byte[11000];

    /**
     * Sample state.
     */
    int waitState = 0;

    /**
     * Sample state.
     */
    boolean penDownState =false;

    /**
     * Sample state.
     */
    boolean penUpState =false;

    /**
     * Sample state.
     */
    boolean hoverState =false;


    /**
     * Reset together with the other sample-state fields each time openDevice succeeds as far as
     * the native start.
     */
    boolean eraserState =false;
    /**
     * Sample count.
     */
    int sampleCount = 0;

    /**
     * Synchronized native methods lock this instance, which is the same monitor readSerial takes,
     * so a read waits while either register call runs.
     */
    public synchronized native void readfunctionregister();
    public synchronized native void writefunctionregister();

    /**
     * The returned string is only logged, and only when debug is set.
     */
    public native String stringFromJNIppp();
    
    public final void setUsbManager(UsbManager usbManager){	mUsbManager = usbManager;  }

    /**
     * Reads a little-endian 16-bit value.
     *
     * @param buffer Buffer with data
     *
     * @return		16-bit value
     */
    private static short readShort(byte[] buffer)
    {
        // Low byte first: bytes 0x34, 0x12 give 0x1234; bytes 0xFF, 0xFF give 0xFFFF, which the
        // cast turns into -1.
        return (short) ((buffer[0] & 0xff) + ((buffer[1] & 0xff) << 8)); // Little Endian
    }

    /**
     * Reads a little-endian 64-bit value.
     *
     * @param buffer Buffer with data
     *
     * @return		64-bit value
     */
    private static long readLong(byte[] buffer)                           // Little Endian
    {
        // Each byte is masked to an unsigned long before shifting, so a byte such as 0x80 adds
        // 0x80 rather than sign-extending. For example, 01 02 00 00 00 00 00 00 gives 0x0201,
        // which is 513.
        long l = (	(buffer[0] & 0xFFL) |
                (buffer[1] & 0xFFL) << 8 |
                (buffer[2] & 0xFFL) << 16 |
                (buffer[3] & 0xFFL) << 24 |
                (buffer[4] & 0xFFL) << 32 |
                (buffer[5] & 0xFFL) << 40 |
                (buffer[6] & 0xFFL) << 48 |
                (buffer[7] & 0xFFL) << 56
        );

        return l;

    }

    /**
     * Read from the serial device.
     *
     * @param b						Buffer to receive data.
     *
     * @return						Number of bytes received
     *
     * @throws IOException			Access error
     */
    private int readSerial(byte[] b) throws IOException
    {
        synchronized(this)
        {
            int result = 0;

            // Returns 0 bytes when no driver is held, for example after a failed open.
            if (mSerialDevice != null)
            {
                result = mSerialDevice.read(b);
            }

            return result;
        }
    }

    /**
     * Stop the IO manager.
     */
    private void stopIoManager()
    {
        // The null check makes repeat calls harmless; clearing the field lets startIoManager
        // create a fresh reader.
        if (mIoManager != null)
        {
            if(debug)Log.e(TAG, "[SIO] Stopping io manager .........................");
            mIoManager.stop();
            mIoManager = null;
        }
    }

    /**
     * Start the IO manager.
     */
    private void startIoManager()
    {
        if(debug)Log.i(TAG, "[SIO] onDeviceStateChange()");

        if (mSerialDevice != null)
        {
            if(debug)Log.e(TAG, "[SIO] Starting io manager ..........................");
            // The reader runs on the single-thread executor. Once the executor has been shut down
            // by closeDevice or a failed open it rejects new tasks, so an instance is not meant to
            // be reopened.
            mIoManager = new SerialInputReader(mSerialDevice, ioListener);
            executor.submit(mIoManager);

        }
    }
    /**
     * Prepare to stop.
     */
    public final void requestStop()
    {
        stopped  = true;
    }

    /**
     * Find the serial device and return its USB device.
     */
    public  final UsbDevice getSerialDevice()
    {
        // Returns null when no matching serial device is attached; the device is then null as
        // well.
        mSerialDevice=SerialDriverFactory.acquire(mUsbManager);

        if(debug)Log.d(TAG, "[SIO] Resumed, mSerialDevice="  + mSerialDevice);

        if(mSerialDevice != null) {}
        else if(debug) {Log.d(TAG, "[SIO] No serial device.");}

        UsbDevice device = null;

        if(mSerialDevice != null)
        {
            device = mSerialDevice.getDevice();
        }
        else if(debug)  { //should not be here
            Log.e(TAG, "GetSerialDevice() - trying to get serial but mSerialDevice is null!!!!");
        }
        return device;
    }
    public final long getSerialNumber()
    {
        // Stays 0 until openDevice has read the EEPROM, and is reset to 0 at the start of each
        // open.
        return penSerialNumber;
    }

    /**
     * Execute open operations and start IO manager.
     */
    public final void openDevice()
    {
        if(debug) Log.d(TAG, "[SIO] OpenDevice() #####################################");
        byte[] test = new byte[128];

        byte[] liTemp64 = new byte[8];
        try
        {
            penSerialNumber=0;

            // The driver must be open before readEeprom. If this or the EEPROM read throws
            // IOException, the catch below releases everything.
            mSerialDevice.open();

            mSerialDevice.readEeprom(test);
            // Passes a length of 127, one less than the buffer size.
            UpdateEEpromdata(test,test.length-1);   // Update Native

            for(int i = 0 ; i < 8 ;i++)
                liTemp64[i] = test[i + 90]; // Bytes 90..97 hold the pen serial number

            ByteBuffer bb = ByteBuffer.allocate(8);
            byte[] liTempBig64 =   new byte[8];

            for (int i  = 0 ; i < 8; i ++ ) {
                liTempBig64[i] = 0;
            }

            // Both arrays hold 8 bytes, so index 7-i reads and writes the same position, and this
            // is a plain copy. Decoded little-endian, the result equals readLong of bytes 90..97;
            // for example 0A 00 00 00 00 00 00 00 gives 10.
            for (int i = 0; i < liTemp64.length; i++) {
                liTempBig64[7 - i] = liTemp64[liTemp64.length-1 - i];
            }
            // Little-endian 64-bit serial number
            bb = ByteBuffer.wrap(liTempBig64);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            penSerialNumber = (bb.getLong());

            byte[] buf = new byte[10];
            buf[0]=test[90];
            buf[1]=test[91];
            buf[2]=test[92];
            buf[3]=test[93];
            buf[4]=test[94];
            buf[5]=test[95];
            buf[6]=test[96];
            buf[7]=test[97];
            // Same value as penSerialNumber, kept only for the debug logs below.
            long readSerialNumber = readLong(buf);

            buf[0]=test[108];
            buf[1]=test[109];
            short readHardwareVersion = readShort(buf);

            buf[0]=test[124];
            buf[1]=test[125];
            short readAreaVersion = readShort(buf);

            buf[0]=test[114];
            buf[1]=test[115];
            buf[2]=test[116];
            buf[3]=test[117];
            buf[4]=test[118];
            buf[5]=test[119];
            buf[6]=test[120];
            buf[7]=test[121];
            long mProductionTimestamp = readLong(buf);

            buf[0]=test[110];
            buf[1]=test[111];
            buf[2]=test[112];
            buf[3]=test[113];
            long mProductionStatus = (buf[0] & 0xff) | (buf[1] & 0xff) << 8 | (buf[2] & 0xff) << 16 | (buf[3] & 0xff) << 24;

            if(debug) Log.d(TAG, "mPenSerialNumber : " + Long.toHexString(readSerialNumber));
            if(debug) Log.d(TAG, "mHardwareVersion  : " + Long.toHexString(readHardwareVersion));
            if(debug) Log.d("TOM", "readAreaVersion      : " + Long.toHexString(readAreaVersion));
            if(debug) Log.d("TOM", "mProductionTimestamp : " + Long.toHexString(mProductionTimestamp));
            if(debug) Log.d("TOM", "mProductionStatus : " + Long.toHexString(mProductionStatus));
            if(debug) Log.d("TOM", "mPenSerialNumber : " + readSerialNumber);

            if(debug) Log.d("TOM", "mHardwareVersion  : " + readHardwareVersion);
            if(debug) Log.d("TOM", "readAreaVersion      : " + readAreaVersion);
            if(debug) Log.d("TOM", "mProductionTimestamp : " + mProductionTimestamp);
            if(debug) Log.d("TOM", "mProductionStatus : " + mProductionStatus);



            byte[] bYCalc = new byte[4];
            bYCalc[0] = test[102];
            bYCalc[1] = test[103];
            bYCalc[2] = test[104];
            bYCalc[3] = test[105];
            int mask = 0xff;
            // Assembles bytes 102..105 low byte first and reinterprets the bits as an IEEE-754
            // float. For example, bytes 00 00 80 3F give 0x3F800000, which is 1.0f.
            int temp = (bYCalc[0] & mask) | ((bYCalc[1] & mask) << 8) | ((bYCalc[2] & mask) << 16) | ((bYCalc[3] & mask) << 24) ;
            float fYClac = Float.intBitsToFloat(temp);

            byte[] bXCalc = new byte[4];
            bXCalc[0] = test[98];
            bXCalc[1] = test[99];
            bXCalc[2] = test[100];
            bXCalc[3] = test[101];

            int temp2 = (bXCalc[0] & mask) | ((bXCalc[1] & mask) << 8) | ((bXCalc[2] & mask) << 16) | ((bXCalc[3] & mask) << 24) ;
            float fXClac = Float.intBitsToFloat(temp2);

            // Single signed bytes, so values of 0x80 and above read as negative.
            byte bPenDownThreshold = test[107];
            byte bPenUpThreshold = test[106];

            if(debug) Log.d(TAG, "Calc = X  :  " + fXClac);
            if(debug) Log.d(TAG, "Calc = Y  :  " + fYClac);
            if(debug) Log.d(TAG, "mPenDownThres :  " + bPenDownThreshold);
            if(debug) Log.d(TAG, "mPenUpThres  :  " + bPenUpThreshold );

            // The input reader is started before the native register and start calls.
            startIoManager();

            long initialTimer = System.currentTimeMillis();
            readfunctionregister();
            writefunctionregister();
            StartNative();
            // Sample state is cleared only after the native side has started.
            waitState =0;
            penDownState =false;
            penUpState =false;
            hoverState =false;
            eraserState =false;
            sampleCount =0 ;

            String strTest = stringFromJNIppp();
            if(debug)Log.i(TAG,strTest);
            if(debug)Log.d(TAG, "[SIO] ####################################");
            if(debug)Log.d(TAG, "[SIO] Start USB Device ");
            if(debug)Log.d(TAG, "[SIO] ####################################");

            boolean timerFlag = true;
            long timer1 = System.currentTimeMillis();
            long timerDelay = 50L;
            // Spins until more than 50 ms have passed since timer1, then sleeps 10 ms once and
            // leaves. This blocks the calling thread for about 60 ms. An interrupt during the
            // sleep also ends the loop, and its status is cleared by the exception.
            while(timerFlag)   // Busy-wait for 50 ms, then sleep 10 ms
            {
                long timer2 = System.currentTimeMillis()-timer1;

                if(timer2 > timerDelay)
                {
                    try
                    {
                        Thread.sleep(10);
                        timerFlag = false;
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        timerFlag = false;
                    }
                }
            }

            // Set only when every step above has succeeded; it stays false after an IOException.
            initialized = true;

        }
        catch (IOException e)
        {
            if(debug)Log.e(TAG, "[SIO] Error setting up device: " + e.getMessage(), e);
            if(debug)Log.d(TAG, "[SIO] Error opening device: " + e.getMessage());

            // After this the device is gone: reads return 0, writes return 0, and the executor
            // accepts no new reader.
            mSerialDevice.close();
            executor.shutdownNow();

            mSerialDevice = null;
            return;
        }

        if(debug)Log.d(TAG, "[SIO] Serial device: " + mSerialDevice);

        // Usually the reader already runs from the start inside the try; this only starts one if
        // none exists.
        if (mIoManager == null)
            startIoManager();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Execute close operations and stop IO manager.
     */
    public final void closeDevice()
    {
        // The driver is closed first, then the reader stopped, then the executor drained, and the
        // native thread is stopped last.
        if(mSerialDevice != null)
        {
            Log.d(TAG, "[SIO] USB Driver is stopped.......................!");
            mSerialDevice.close();
        }

        stopIoManager();

        if(executor != null)
        {
            executor.shutdown();
            try
            {
                // Allows up to 1 s for an orderly finish, then forces a stop and waits up to 1 s
                // more, so closing can block for about 2 s.
                if (!executor.awaitTermination(1, TimeUnit.SECONDS))
                {
                    executor.shutdownNow();
                    if (!executor.awaitTermination(1, TimeUnit.SECONDS))
                        System.err.println("Pool did not terminate");
                }
            }
            catch (InterruptedException e)
            {
                executor.shutdownNow();
                // Preserve the interrupt status
                Thread.currentThread().interrupt();
            }
        }

        Stopthread();
    }

    /**
     * Read data from the serial device.
     *
     * @param _buffer				Buffer to receive data.
     *
     * @param _readBytes			Byte count from this read operation.
     *
     * @return						Number of bytes read.
     */
    public int test_read(byte[] _buffer,int _readBytes)
    {
        int readBytes =  0;
        try
        {

            // A successful read resets the failure counter, so only consecutive failures count.
            readBytes = readSerial(_buffer);
            readErrorCount = 0;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "[SIO] test_read -- error : ------- You should stop Native Thread and Close connection...");
            readErrorCount++;

            // The counter exceeds 3 on the fourth failure in a row. The reader and native thread
            // are then stopped, and each later failure repeats this.
            if(readErrorCount >3)
            {
                stopIoManager();
                Log.d(TAG, "[SIO] test_read -- Call stop thread");
                Stopthread();
            }
        }

        return readBytes;
    }


    /**
     * Write data to the serial device.
     *
     * @param _buffer				Buffer to send.
     *
     * @param _byteCnt				Byte count of the packet.
     *
     * @return						Number bytes sent.
     */
    public int test_write(byte[] _buffer,int _byteCnt)
    {
        int sendBytes =0 ;
        try {
            // Returns 0 when no driver is held or the write throws; the whole buffer is passed
            // regardless of the count argument.
            if (mSerialDevice !=null)
                sendBytes = mSerialDevice.write(_buffer);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return sendBytes;
    }

    /**
     * Write data to the parcel.
     *
     * @param dest					Parcel to receive data.
     *
     * @param arg1					Flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int arg1)
    {
        // Only parcelValue crosses the parcel; the driver, executor and EEPROM data do not.
        dest.writeInt(parcelValue);
    }
    public static final Parcelable.Creator CREATOR = new UsbAprCreator();
    private int parcelValue;
    /**
     * Reads the single int in the same order writeToParcel wrote it.
     */
    public UsbApr (Parcel source){

        parcelValue =source.readInt();

    }
    public UsbApr ()
    {
        if(debug)Log.d(TAG, "Start Usb Apr Manager");
    }
}
