/*
 * Binder that hands out the PG_Service it was built with, so a bound client can call the service
 * directly.
 */
package com.rallavio.sdk.adp601.hid;

import android.os.Binder;

public final class ServiceBinder extends Binder {
	
	final PG_Service service;

	public ServiceBinder(PG_Service pg_service) {
		service = pg_service;
	}

    public final PG_Service getService() {
        return service;
    }
	
}
