/*
 * Reacts to USB broadcasts for the service: attach is ignored, and a permission result either
 * starts the listener matching the device's vendor and product IDs or reports onError. Detach
 * reports onError, stops the adapter if permission had been granted, and forgets the device.
 */
package com.rallavio.sdk.adp601.hid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;

final class UsbAttachReceiver extends BroadcastReceiver {

	final PG_Service service;

	UsbAttachReceiver(PG_Service pgServiece) {
		service = pgServiece;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
			
		} else if (intent.getAction().equals("ch.serverbox.android.USB")) {
			  
			// Permission denied: clearing the pending flag lets DeviceMonitorThread ask again on a
			// later pass.
			if (intent.getBooleanExtra("permission", false) == false) {   // No permission
				PG_Service.clearPermissionPending();
				if (service.callback != null) {
					service.callback.onError(); 
				}
			} else {   // ok
				PG_Service.clearPermissionPending();
				PG_Service.noOp();
				UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra("device");
				if (usbDevice != null) {
					if( String.format("%04X:%04X", usbDevice.getVendorId(),usbDevice.getProductId()).equals("1E61:1F00")) {
						// Setting permissionGranted stops DeviceMonitorThread from polling until a
						// detach clears it.
						service.permissionGranted = true;
						service.startListenUsbConnect();
					} else if( String.format("%04X:%04X", usbDevice.getVendorId(),usbDevice.getProductId()).equals("1E61:0501")) {
						service.permissionGranted = true;
						service.startListenUsbPenConnect();
					} else {
						if (service.callback != null) {
							service.callback.onError(); 
						}
					}
				} else {   // no data
					if (service.callback != null) {
						service.callback.onError(); 
					}
				}
			} 
		} else if (intent.getAction().equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {

			PG_Service.noOp();
			if (service.callback != null) {
				service.callback.onError();  
			}
			if(service.permissionGranted) {
				service.adapter.stop();
			}

			// Clearing both lets DeviceMonitorThread look the device up again on its next pass.
			service.permissionGranted = false;
			service.usbDevice = null;
		} 
	}
}
