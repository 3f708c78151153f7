/*
 * Polls once a second while the service is not stopped; when no permission is granted and the
 * adapter is not connected, it finds a USB device, requests permission for it and starts the
 * listener matching its IDs. A stop seen during a pass reports onError and ends the loop.
 */
package com.rallavio.sdk.adp601.hid;

final class DeviceMonitorThread extends Thread {

	final PG_Service service;

	public DeviceMonitorThread(PG_Service pg_service, HidServiceCallback callback) {
		 super();
		 this.service = pg_service;
		 pg_service.callback = callback;
		 pg_service.stopped = false;
	}
	


	@Override
	public final void run() {
		while (!service.stopped) {
			if (!service.permissionGranted && !service.adapter.connected) {
				if (service.usbDevice == null)  {
					service.usbDevice = service.findUsbDevice();
				}
				if (service.usbDevice != null && !PG_Service.permissionPending && service.requestUsbPermission(service.usbDevice)) {
					// Vendor and product IDs are formatted as four-digit uppercase hex, e.g.
					// 0x00AB and 0x000C give 00AB:000C.
					if( String.format("%04X:%04X", service.usbDevice.getVendorId(),service.usbDevice.getProductId()).equals("1E61:1F00")) {
						service.startListenUsbConnect();
					} else if( String.format("%04X:%04X", service.usbDevice.getVendorId(),service.usbDevice.getProductId()).equals("1E61:0501")) {
						service.startListenUsbPenConnect();
					}
				}
				if (service.stopped) {
					service.callback.onError();
					break;
				}
			} 
			// 1초간 스레드 Sleep
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt during the sleep counts as a stop.
				service.stopped = true;
				break;
			}
		}
		service.stopped =false;
	}
}
