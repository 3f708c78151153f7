package com.rallavio.android.ui;

import android.view.MotionEvent;

/**
 * Receives the pan, zoom and tap gestures of a canvas, as BaseTouchActivity and BaseGallery
 * pass them on.
 */
public interface CanvasController {
	void onDrag(float x, float y);

	void onDragStart(float x, float y);

	void onScale(float x, float y, float scale);

	void onTouch(MotionEvent event);

	void onTouchRelease(MotionEvent event);

	void onDragEnd();

	void onScaleEnd();

	void onScaleStart();

	void recycleVelocityTracker();
}
