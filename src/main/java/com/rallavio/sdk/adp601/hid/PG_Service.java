package com.rallavio.sdk.adp601.hid;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.Iterator;

/**
 * Service for high-level interface to HID service.
 */
public class PG_Service extends Service
{
	/**
	 * Context the service was started from.
	 */
	static Context context = null;

	/**
	 * Internal reference to the stream manager.
	 */
	public HidStreamManager adapter = null;

	/**
	 * Internal reference to the USB manager.
	 */
	UsbManager usbManager = null;

	/**
	 * Internal reference to the USB device.
	 */
	UsbDevice usbDevice = null;

	/**
	 * Whether permission for the USB device has been granted.
	 */
	boolean permissionGranted = false;

	/**
	 * Whether a USB permission request is pending.
	 */
	static boolean permissionPending = false;

	/**
	 * Internal reference to the HID event listener.
	 */
	private HidEventListener listener = null;

	/**
	 * External reference to the status callback.
	 */
	HidServiceCallback callback = null;

	/**
	 * Address of Bluetooth device.
	 */
	public String targetBtAddress = null;

	/**
	 * Status variable to track if service is shutting down.
	 */
	boolean stopped = false;

	/**
	 * Status variable set by setReady().
	 */
	boolean ready = false;

	/**
	 * Status variable indicating if a connection operation is in progress.
	 */
	boolean connecting = false;

	/**
	 * Reference to internal binder for client interface.
	 */
	private final IBinder binder = new ServiceBinder(this);

	/**
	 * Reference to internal receiver object for detecting connection and disconnection.
	 */
	private final BroadcastReceiver usbReceiver = new UsbAttachReceiver(this);

	/**
	 * Starts the service.
	 *
	 * @param c Application context
	 *
	 * @return Component name of the started service.
	 */
	public static ComponentName start2(Context c)
	{
		// The context is kept in a static field, so it outlives this instance and the last call
		// wins.
		context = c;
		return context.startService(new Intent("com.rallavio.sdk.adp601.hid.PG_Service").setPackage(c.getPackageName()));
	}

	/**
	 * Method to connect to a device via Bluetooth.
	 *
	 * @param address Address of target device.
	 *
	 * @return						Reason for failure, if necessary.
	 */
	ConnectFailCause connectBluetooth(String address)
	{
		// Stays CAUSE_SUCCESS only when connectBluetooth returns true and neither start call
		// throws.
		ConnectFailCause cfc = ConnectFailCause.CAUSE_SUCCESS;
		PenDeviceType type = PenDeviceType.BLUETOOTH_ADP_601;

		try
		{
			if (adapter.connectBluetooth(type, address))
			{
				// The callback hears about the connection before the stream is started.
				if (callback != null)
					callback.start(type);

				HidStreamManager.start(type);
			}
			else
				cfc = ConnectFailCause.CAUSE_TIMEOUT;
		}
		catch(Exception e)
		{
			// The exception text is matched in order: "down" means power off, then "busy" means
			// device busy, and anything else is unknown.
			if(e.getMessage() != null && e.getMessage().contains("down"))
				cfc = ConnectFailCause.CAUSE_POWER_OFF;
			else if(e.getMessage() != null && e.getMessage().contains("busy"))
				cfc = ConnectFailCause.CAUSE_DEVICE_BUSY;
			else
				cfc = ConnectFailCause.CAUSE_UNKNOWN;
		}

		return cfc;
	}

	/**
	 * Connect to the USB pen device that has been found.
	 */
	void startListenUsbConnect()
	{
		// Does nothing until onCreate has set the adapter.
		if (adapter == null)
			return;

		PenDeviceType type = PenDeviceType.USB_PGD_601;

		try
		{
			// No serial bridge is passed on this path, unlike startListenUsbPenConnect.
			if (adapter.connectUsb(this, type, null, usbDevice))
			{
				if (callback != null)
					callback.start(type);

				HidStreamManager.start(type);
			}
			else if (callback != null)
				callback.onError();
		}
		catch(Exception e)
		{
			// Failures are logged here, and the callback is told.
			Log.e("PG_Service", "[SDK_601]startListenUsbConnect] exception:" + e.getMessage());
			if (callback != null)
				callback.onError();
		}
	}

	/**
	 * Check or request permission for a supported USB device.
	 *
	 * @param device				The USB device.
	 *
	 * @return						True if permission is already granted.
	 */
	boolean requestUsbPermission(UsbDevice device)
	{
		UsbManager manager = (UsbManager) getSystemService("usb");
		PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0,
				new Intent("ch.serverbox.android.USB").setPackage(getPackageName()), PendingIntent.FLAG_MUTABLE);
		// Set before the device check, so it stays true for an unmatched device and after a
		// request is sent. It is cleared here only when permission is already held; otherwise
		// clearPermissionPending clears it.
		permissionPending = true;

		// Vendor and product IDs become four uppercase hex digits each, e.g. vendor 0xAB and
		// product 0xC give "00AB:000C".
		if (String.format("%04X:%04X", device.getVendorId(), device.getProductId())
				.equals("1E61:1F00"))
		{
			if (manager.hasPermission(device))
			{
				permissionGranted = true;
				permissionPending = false;
				usbDevice = device;
				return true;
			}

			permissionGranted = false;
			// The answer comes back as a broadcast with the action registered in onCreate.
			manager.requestPermission(device, permissionIntent);
			usbDevice = device;
		}
		else if (String.format("%04X:%04X", device.getVendorId(), device.getProductId())
				.equals("1E61:0501"))
		{
			if (manager.hasPermission(device))
			{
				permissionGranted = true;
				permissionPending = false;
				usbDevice = device;
				return true;
			}

			permissionGranted = false;
			manager.requestPermission(device, permissionIntent);
			usbDevice = device;
		}

		// Also returned when the permission request was sent, so false does not mean denied.
		return false;
	}

	/**
	 * Open the USB serial pen device and connect to it.
	 */
	void startListenUsbPenConnect()
	{
		if (adapter == null)
			return;

		PenDeviceType type = PenDeviceType.USB_TDN_101;

		// Only findUsbDevice sets usbManager, and only for the second ID pair, so other devices
		// stop here.
		if (usbManager == null)
		{
			Log.e("PG_Service",
					"[SDK_601] penStartListenUsbPenConnect] m_usbMng is null !!! there is ciritical error!!");
			return;
		}

		UsbApr apr = new UsbApr();
		apr.setContext(this);
		apr.setUsbManager(usbManager);
		// The return value is ignored; the call acquires the serial driver inside apr, which
		// connectUsb then uses.
		apr.getSerialDevice();

		try
		{
			if (adapter.connectUsb(this, type, apr, usbDevice))
			{
				// On this path the stream starts only when a callback is set.
				if (callback != null)
				{
					callback.start(type);
					HidStreamManager.start(type);
				}
			}
			else
				callback.onError();
		}
		catch(Exception e)
		{
			Log.e("PG_Service", "[SDK_601] penStartListenUsbPenConnect] exception" + e.getMessage());
			if (callback != null)
				callback.onError();
		}

		// Cleared even after a failure, so the next attempt must run findUsbDevice again.
		usbManager = null;
	}

	/**
	 * Does nothing.
	 */
	public static void noOp()
	{
	}

	/**
	 * Clear the pending permission flag.
	 */
	static void clearPermissionPending()
	{
		permissionPending = false;
	}

	/**
	 * Leave the ready state.
	 */
	void clearReady()
	{
		ready = false;
	}

	/**
	 * Mark the connection operation as finished.
	 */
	void clearConnecting()
	{
		connecting = false;
	}

	/**
	 * Method to reset state.
	 */
	private void clearState()
	{
		// Callback, ready, connecting and permissionPending are left unchanged.
		targetBtAddress = null;
		usbDevice = null;
		permissionGranted = false;
		usbManager = null;
	}

	/**
	 * Find an attached supported USB device.
	 *
	 * @return						The device, or null if none is attached.
	 */
	UsbDevice findUsbDevice()
	{
		// The first matching device in map iteration order wins. That order is not defined, so
		// with both kinds attached the choice can vary.
		UsbManager manager = (UsbManager) getSystemService("usb");
		Iterator<UsbDevice> iterator = manager.getDeviceList().values().iterator();

		while (iterator.hasNext())
		{
			UsbDevice device = iterator.next();

			if (String.format("%04X:%04X", device.getVendorId(),
					device.getProductId()).equals("1E61:1F00"))
				return device;

			if (String.format("%04X:%04X", device.getVendorId(),
					device.getProductId()).equals("1E61:0501"))
			{
				usbManager = manager;
				return device;
			}
		}

		return null;
	}

	/**
	 * Shut down service.
	 */
	public final void shutdown()
	{
		// Set before stopSelf so code watching this flag sees the shutdown first.
		stopped = true;
		clearState();
		stopSelf();
	}

	/**
	 * Start listening for hardware.
	 *
	 * @param sc					Callback for status events.
	 */
	public final void startListening(HidServiceCallback sc)
	{
		callback = sc;
		// Each call starts another monitor thread; earlier ones are not stopped here.
		DeviceMonitorThread dmt = new DeviceMonitorThread(this, callback);
		dmt.start();
	}

	/**
	 * Set the event listener callback.
	 *
	 * @param listener				Callback class to handle events.
	 */
	public final void setListener(HidEventListener listener)
	{
		this.listener = listener;
		// Needs the adapter created in onCreate.
		this.adapter.setListener(this.listener);
	}

	/**
	 * Initiate connection to device.
	 *
	 * @param btAddress				The target Bluetooth address.
	 * @param cc					Callback to update status.
	 */
	public final void connectToAddress(String btAddress, HidServiceCallback cc)
	{
		if(btAddress == null || btAddress.isEmpty())
		{
			throw new IllegalArgumentException("Invalid parameters in targetBtAddress");
		}

		// Later requests are dropped while connecting, until clearConnecting runs.
		if(connecting)
			return;

		targetBtAddress = btAddress;
		callback = cc;
		ConnectRetryThread crt = new ConnectRetryThread(this);
		crt.start();
		connecting = true;
	}

	/**
	 * Get the status.
	 *
	 * @return						The status object.
	 */
	public final PenStatus getStatus()
	{
		return HidStreamManager.getStateHolder();
	}

	/**
	 * Disconnect from the device.
	 */
	public final void disconnect()
	{
		// A null adapter means onCreate has not run; the state is still reset.
		if (adapter != null)
		{
			adapter.stop();
		}

		clearState();
	}

	/**
	 * Transition to ready state.
	 */
	public final void setReady()
	{
		ready = true;
	}

	// Methods to override
	/**
	 * Bind method.
	 *
	 * @param intent				Intent received.
	 *
	 * @return						Binder for client interface
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	/**
	 * Create method.
	 */
	@Override
	public void onCreate()
	{
		adapter = HidStreamManager.getInstance(this);
		// The permission action must match the one requestUsbPermission broadcasts, or the grant
		// is never seen.
		IntentFilter intentFilter = new IntentFilter("ch.serverbox.android.USB");
		intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(usbReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(usbReceiver, intentFilter);
	}

	/**
	 * Destroy method.
	 */
	@Override
	public void onDestroy()
	{
		// Pairs with the registration in onCreate.
		unregisterReceiver(usbReceiver);
	}

	/**
	 * Start command method.
	 *
	 * @param intent				Intent
	 * @param flags					Flags
	 * @param startId				Start ID
	 *
	 * @return						Start
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// After the system kills the process it restarts the service and calls this with a null
		// intent.
		return Service.START_STICKY;
	}
}
