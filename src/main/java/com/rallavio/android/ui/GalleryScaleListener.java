package com.rallavio.android.ui;

import android.view.ScaleGestureDetector;

/**
 * This pinch zoom keeps the content under the fingers, with the scale clamped between minScale and
 * maxScale (1 to 4).
 */
final class GalleryScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	private final BaseGallery gallery;

	GalleryScaleListener(BaseGallery gallery) {
		this.gallery = gallery;
	}

	
	
	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		// lastScale holds the scale before this step, and the pivot is in content coordinates at
		// that scale.
		gallery.lastScale = gallery.scale;

		// Do this before the scale is updated
		final float xf = gallery.lastScale > 1 ? gallery.pivotX : gallery.startFocusX
				- gallery.offsetX;
		final float yf = gallery.lastScale > 1 ? gallery.pivotY : gallery.startFocusY
				- gallery.offsetY;

		// But, we use the CURRENT focus point, because this accounts for any
		// scrolling that has happened during the gesture
		final float focusX = detector.getFocusX();
		final float focusY = detector.getFocusY();

		// Update the scale factor (bounded)
		gallery.scale *= detector.getScaleFactor();
		gallery.scale = Math.max(gallery.minScale, Math.min(gallery.scale, gallery.maxScale));

		// At a limit the clamp leaves the scale unchanged, so offsets stay put and no notification
		// is sent.
		if (gallery.lastScale != gallery.scale) {

			// For example, a step from 2 to 2.5 gives a ratio of 1.25. A pivot of (400,300)
			// becomes (500,375), and a focus of (500,400) gives offsets of (0,25).
			final float scale = gallery.scale / gallery.lastScale;

			// Ensure pivot point scales with canvas
			gallery.pivotX = xf * scale;
			gallery.pivotY = yf * scale;

			// Ensure we draw the pivot point at the current focus
			gallery.offsetX = focusX - gallery.pivotX;
			gallery.offsetY = focusY - gallery.pivotY;

			gallery.onScale(gallery.offsetX, gallery.offsetY, gallery.scale);
		}

		return true; // We are handling this event
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		// Capture the focus point at start of zoom
		gallery.startFocusX = detector.getFocusX();
		gallery.startFocusY = detector.getFocusY();
		// When already zoomed, the pivot comes from the start focus relative to the current
		// offset. At 1x, onScale derives it from startFocus on each step.
		if (gallery.scale > 1) {
			gallery.pivotX = gallery.startFocusX - gallery.offsetX;
			gallery.pivotY = gallery.startFocusY - gallery.offsetY;
		}
		return super.onScaleBegin(detector);
	}
	
	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
		// Listeners are told of the final scale once per pinch.
		gallery.onScaleEnd();// Update change
		super.onScaleEnd(detector);
	}
}
