/*
 * Gesture callbacks for a BaseView. A double tap toggles zoom between 1 and 2 and sets the view's
 * offset and pivot. Flings go to the optional fling listener, and confirmed single taps go to the
 * click listener with a null view.
 */
package com.rallavio.android.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.minobex.util.ErrorReporter;

final class ViewGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final BaseView view;

	ViewGestureListener(BaseView view) {
		this.view = view;
	}

	/**
	 * Zooming in maps the tap to page coordinates at scale 2 and centres it in the view. Example:
	 * a tap at (100, 150) with zero offsets in an 800 by 600 view gives pivot (200, 300) and
	 * offsets (200, 0).
	 */
	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		view.touchState = 3; // double tap
		view.prevScale = view.scale;
		if (view.scale > 1) {
			view.offsetY = view.offsetX = 0;
			view.scale = 1.0f;
			view.invalidate();
		} else {
			view.scale = 2;
			final float scale = view.scale;
			final float focusX = e.getX(0);
			final float focusY = e.getY(0);

			// Revise pivot points to be the *page* instead of the view
			view.pivotX = (focusX - view.offsetX) * view.scale;
			view.pivotY = (focusY - view.offsetY) * view.scale;

			view.offsetX = -view.pivotX + view.width / 2f;
			view.offsetY = -view.pivotY + view.height / 2f;
			Object[] logArgs = { view.scale, focusX, focusY, view.pivotX, view.pivotY, view.offsetX, view.offsetY };
			ErrorReporter.logZoom();
			view.invalidate();
		}
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (null != view.flingListener) {
			return view.flingListener.onFling(e1, e2, velocityX, velocityY);
		}
		// Without a fling listener, the default returns false and leaves the fling unhandled.
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		ErrorReporter.logTap();
		if (null != view.clickListener) {
			view.clickListener.onClick(null);
		}
		return true;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		ErrorReporter.logTap();
		return true;
	}
}
