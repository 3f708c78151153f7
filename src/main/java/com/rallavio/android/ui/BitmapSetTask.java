/*
 * Runs on the UI thread to put a loaded bitmap into its ImageView. If the bitmap is null, it shows
 * the loader's placeholder instead, unless the placeholder id is -1.
 */
package com.rallavio.android.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class BitmapSetTask implements Runnable {

	Bitmap bitmap = null;
	ImageView target = null;
	final ImageLoader loader;

	public BitmapSetTask(ImageLoader loader, Bitmap bitmap, ImageView target) {
		this.loader = loader;
		this.bitmap = bitmap;
		this.target = target;
	}

	@Override
	public final void run() {
		if (bitmap != null) {
			target.setImageBitmap(bitmap);
		} else {
			if (loader.placeholderResId != -1) {
				target.setImageResource(loader.placeholderResId);
			}
		}
	}
}
