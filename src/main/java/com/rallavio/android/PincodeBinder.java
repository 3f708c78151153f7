package com.rallavio.android;

import android.os.Binder;

/**
 * Binder giving access to {@link PG_Pincode}
 *
 */
public final class PincodeBinder extends Binder {
	/**
	 * Parent owner
	 */
	final PG_Pincode pincode;
	
	/**
	 * Constructor
	 * 
	 * @param pincode
	 *            parent
	 */
	public PincodeBinder(PG_Pincode pincode) {
		super();
		this.pincode = pincode;
	}
	/**
	 * Get the service
	 * 
	 * @return owner instance
	 */
	public final PG_Pincode getPincodeService() {
		return this.pincode;
	}
}
