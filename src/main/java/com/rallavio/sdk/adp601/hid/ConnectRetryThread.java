/*
 * Calls the service's connectBluetooth() for targetBtAddress until it succeeds, the ready flag
 * signals a cancel, or attempts run out; it then reports onError on failure and always clears the
 * connecting flag.
 */
package com.rallavio.sdk.adp601.hid;

final class ConnectRetryThread extends Thread {
	 final PG_Service service;
	 ConnectFailCause cause;
	 int attempts;

	 ConnectRetryThread(PG_Service pgservice) {
		 super();
		 service = pgservice;
		 // Because the loop test post-decrements, 3 allows up to four connect calls, with the test
		 // passing at 3, 2 and 1.
		 attempts = 3;
	 }

	 @Override
	 public final void run() {
		 do {
			 cause = service.connectBluetooth(service.targetBtAddress);
			 if (cause == ConnectFailCause.CAUSE_SUCCESS) {
				 attempts = 0;
				 break;
			 }
			 // A ready flag seen after a failure counts as a cancel: the service disconnects and
			 // the flag is cleared.
			 if (service.ready) {
				 cause = ConnectFailCause.CAUSE_CANCELLED;
				 service.disconnect();
				 service.clearReady();
				 attempts = 0;
				 break;
			 }
		 } while (attempts-- > 0);
		 if (cause != ConnectFailCause.CAUSE_SUCCESS && service.callback != null) {
			service.callback.onError();  
		 }
		 service.clearConnecting();
	 }
}
