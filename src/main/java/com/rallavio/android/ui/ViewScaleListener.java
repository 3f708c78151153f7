package com.rallavio.android.ui;

import android.view.ScaleGestureDetector;

import com.minobex.util.ErrorReporter;

final class ViewScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	private final BaseView view;

	ViewScaleListener(BaseView view) {
		this.view = view;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		// prevScale is rewritten on every step, so it holds only the scale from just before this
		// step.
		view.prevScale = view.scale;
		
		// Do this before the scale is updated
		final float xf = view.prevScale > 1 ? view.pivotX : view.focusStartX - view.offsetX;
		final float yf = view.prevScale > 1 ? view.pivotY : view.focusStartY - view.offsetY;

		// But, we use the CURRENT focus point, because this accounts for any
		// scrolling that has happened during the gesture
		final float focusX = detector.getFocusX();
		final float focusY = detector.getFocusY();

		// Update the scale factor (bounded)
		view.scale *= detector.getScaleFactor();
		// For example, 3.8 times 1.1 is 4.18, which is clamped to 4.
		view.scale = Math.max(view.minScale, Math.min(view.scale, view.maxScale));

		if (view.prevScale != view.scale) {
			Object[] logArgs = { view.scale };
			ErrorReporter.logZoom();

			// The ratio scales the pivot, which is held in content coordinates at prevScale, to
			// the new scale.
			final float scale = view.scale / view.prevScale;

			// Ensure pivot point scales with canvas
			view.pivotX = xf * scale;
			view.pivotY = yf * scale;

			// Ensure we draw the pivot point at the current focus
			view.offsetX = focusX - view.pivotX;
			view.offsetY = focusY - view.pivotY;
			view.invalidate();
		}
		return true; // We are handling this event
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		// touchState stays 2 for the whole pinch and returns to 0 in onScaleEnd.
		view.touchState = 2; // scaling

		// Capture the focus point at start of zoom
		view.focusStartX = detector.getFocusX();
		view.focusStartY = detector.getFocusY();
		if (view.scale > 1) {
			view.pivotX = view.focusStartX - view.offsetX;
			view.pivotY = view.focusStartY - view.offsetY;
		}
		return super.onScaleBegin(detector);
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
		view.touchState = 0; // idle
		super.onScaleEnd(detector);
	}
}
