/*
 * Parcelable creator that rebuilds a UsbApr from a Parcel and makes UsbApr arrays of the requested
 * length with all entries null.
 */
package com.rallavio.sdk.adp601.hid;

import android.os.Parcel;
import android.os.Parcelable;

final class UsbAprCreator implements Parcelable.Creator {
	UsbAprCreator() {
	}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new UsbApr(parcel);
	}

	@Override
	public final Object[] newArray(int i) {
		return new UsbApr[i];
	}
}
