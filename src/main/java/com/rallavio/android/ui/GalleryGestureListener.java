/*
 * Handles double and single taps for a BaseGallery, writing its scale, offset and pivot fields
 * directly and then reporting through the gallery's onScale and onScaleEnd.
 */
package com.rallavio.android.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.rallavio.android.penhub.ui.DocumentViewHelper;

final class GalleryGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final BaseGallery gallery;

	GalleryGestureListener(BaseGallery gallery) {
		this.gallery = gallery;
	}

	/**
	 * Toggles between scale 1 and 2. Zooming in maps the tap to page coordinates at the new scale,
	 * then places it at the display's horizontal centre and half the page width down. Example: a
	 * tap at (300, 400) with zero offsets on a 1080-pixel display gives pivot (600, 800) and
	 * offsetX -600 + 540 = -60.
	 */
	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		gallery.lastScale = gallery.scale;
		if (gallery.scale > 1) {
			gallery.offsetY = gallery.offsetX = 0;
			gallery.scale = 1.0f;
			gallery.onScale(gallery.offsetX, gallery.offsetY, gallery.scale);
			gallery.onScaleEnd();
		} else {
			gallery.scale = 2;
			final float scale = gallery.scale;
			final float focusX = e.getX(0);
			final float focusY = e.getY(0);

			// Revise pivot points to be the *page* instead of the view
			gallery.pivotX = (focusX - gallery.offsetX) * gallery.scale;
			gallery.pivotY = (focusY - gallery.offsetY) * gallery.scale;

			gallery.offsetX = -gallery.pivotX + gallery.metrics.widthPixels / 2f;
			gallery.offsetY = -gallery.pivotY + DocumentViewHelper.getPageWidthPixels(gallery.metrics) / 2f;
			gallery.onScale(gallery.offsetX, gallery.offsetY, gallery.scale);
			gallery.onScaleEnd();
		}
		return true;
	}

	/**
	 * Fires only after the double-tap window has passed; the click listener receives a null view.
	 */
	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		if (null != gallery.clickListener) {
			gallery.clickListener.onClick(null);
		}
		return true;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
}
