/*
 * A Gallery that adds pinch and double-tap zoom and panning on top of item swiping, keeping scale,
 * offset and pivot in fields that GalleryScaleListener and GalleryGestureListener update directly.
 * onTouchEvent feeds each event to Gallery itself, then to the scale detector, then to the gesture
 * detector. Drag, scale and scale-end notifications go to an optional CanvasController listener.
 * Swiping between items happens only at scale 1.
 */
package com.rallavio.android.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Gallery;

import com.rallavio.android.penhub.ui.DocumentViewHelper;
import com.minobex.util.ErrorReporter;

public class BaseGallery extends Gallery implements CanvasController {

	protected float lastScale = 1.0f, scale = 1.0f;
	protected final float minScale = 1.0f, maxScale = 4.0f;
	/**
	 * Pan offset of the zoomed content in view pixels; flings, resizes and double-tap zoom-out
	 * reset it to 0.
	 */
	protected float offsetX, offsetY;
	/**
	 * Set by onDrag and cleared by onDragEnd, so ACTION_UP reports a drag end only after a drag.
	 */
	private boolean dragging = false;
	View.OnClickListener clickListener = null;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	private CanvasController scrollListener = null;
	private ResizeListener measureListener = null;
	/** Display metrics for current display */
	DisplayMetrics metrics = null;
	private Display display = null;
	/** Starting focus point after scale gesture initiated. */
	float startFocusX, startFocusY;
	/** Point about which zooming will occur. (The focus when zoom >1.) */
	float pivotX, pivotY;

	public BaseGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context,
				new GalleryScaleListener(this));
		gestureDetector = new GestureDetector(context, new GalleryGestureListener(this));
		initDisplay(context);
	}

	public BaseGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scaleDetector = new ScaleGestureDetector(context,
				new GalleryScaleListener(this));
		gestureDetector = new GestureDetector(context, new GalleryGestureListener(this));
		initDisplay(context);
	}

	private void initDisplay(Context context) {
		metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
	}

	@Override
	public final void onDrag(float offsetX, float offsetY) {
		this.dragging = true;
		if (scrollListener != null) {
			scrollListener.onDrag(offsetX, offsetY);
		}
	}

	@Override
	public final void onScale(float offsetX, float offsetY, float scale) {
		if (scrollListener != null) {
			scrollListener.onScale(offsetX, offsetY, scale);
		}
	}

	@Override
	public final void onTouch(MotionEvent event) {}

	@Override
	public final void onDragStart(float offsetX, float offsetY) {}

	@Override
	public final void onTouchRelease(MotionEvent event) {}

	/**
	 * Turns a fast horizontal fling into a D-pad key press, resetting zoom first. Example:
	 * velocityX -800 rounds to 800, above 500; a leftward finger move gives DPAD_RIGHT, which
	 * Gallery treats as a move to the next item.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (scale > 1 || 1 == getCount()) {
			return false; // Ignore if zoomed
		}

		int velocity = Math.round(Math.abs(velocityX));
		if (velocity > 500) {
			int keyCode = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
			this.offsetY = 0;
			this.offsetX = 0;
			this.lastScale = 1.0f;
			this.scale = 1.0f;
			onKeyDown(keyCode, null);
			return true;
		}

		return false;
	}

	@Override
	public final void recycleVelocityTracker() {}

	/**
	 * An EXACTLY width spec that differs from the cached display width re-reads the metrics,
	 * resets zoom and pan, and notifies the resize listener.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		if (MeasureSpec.EXACTLY == mode && metrics.widthPixels != MeasureSpec.getSize(widthMeasureSpec)) {
			display.getMetrics(metrics);
			offsetX = offsetY = 0;
			scale = 1.0f;
			if (measureListener != null) {
				measureListener.onResize();
			}
		}
	}

	/**
	 * When zoomed, the scroll pans and is reported through onDrag. At scale 1 in landscape with
	 * |distanceX| ≤ 20, it moves the page vertically. Otherwise, with more than one item and
	 * nonzero distanceX, Gallery scrolls. Only the last case can return true.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean handled = false;
		if (scale > 1) {
			// GestureDetector distances are previous minus current position, so subtracting moves
			// the content with the finger.
			offsetX -= distanceX;
			offsetY -= distanceY;
			onDrag(offsetX, offsetY);
		} else if (scale == 1.0f && Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation
				&& Math.abs(distanceX) <= 20) {
			Object[] logArgs = { display.getOrientation(), DocumentViewHelper.getPageWidthPixels(metrics), distanceX, distanceY };
			ErrorReporter.logScroll();
			float newOffsetY = offsetY - distanceY;
			// Keeps offsetY between minus the page width and 0. Example: with a page width of 1000
			// and offsetY -100, distanceY 50 gives -150 and is accepted; distanceY -150 gives 50
			// and is dropped.
			if (newOffsetY < 0 && DocumentViewHelper.getPageWidthPixels(metrics) + newOffsetY > 0) {
				offsetY = newOffsetY;
				onDrag(offsetX, offsetY);
			}
		} else if (1 != getCount() && !(Math.abs(distanceX) <= 0)) { // Any scroll aside from 0-distance.
			handled = super.onScroll(e1, e2, distanceX, distanceY);
		}
		return handled;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false; // Let parent process
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);

		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			if (dragging) {
				onDragEnd();
			}
			break;
		}
		return true;
	}

	@Override
	public final void onDragEnd() {
		this.dragging = false;
		if (scrollListener != null) {
			scrollListener.onDragEnd();
		}
	}

	@Override
	public final void onScaleStart() {}

	@Override
	public final void onScaleEnd() {
		if (scrollListener != null) {
			scrollListener.onScaleEnd();
		}
	}
}
