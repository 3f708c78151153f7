package com.rallavio.android.ui;

import android.graphics.Bitmap;

/**
 * Holds one cached bitmap of MemoryCache until it is recycled.
 */
public final class RedrawThread {

	private Bitmap bitmap;

	public RedrawThread(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final void recycle() {
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}
}
