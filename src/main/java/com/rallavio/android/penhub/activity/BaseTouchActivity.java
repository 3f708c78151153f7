/*
 * Turns raw touch events into drag, scale and touch callbacks and forwards them to a
 * CanvasController listener, with touch and release events also going to a secondary listener.
 * onTouchEvent feeds three detectors: a scale detector and a scroll detector whose callbacks call
 * onScale, onDrag and onDragStart, and a tap detector that calls onTouch. Zoom state, clamped to
 * 1–4 per axis, and pan offsets are shared fields. lastEventTime throttles callbacks so drag,
 * drag-end and scale-start events within 100 ms (50 ms for scale steps) of the last drag end or
 * scale start are dropped. initViews must run before touches arrive, since it creates the
 * detectors.
 */
package com.rallavio.android.penhub.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;

import com.rallavio.android.ui.CanvasController;

public class BaseTouchActivity extends BaseActivity implements CanvasController
{
	/**
	 * Bounds the zoom factor; the scale listener clamps both axis scales into [1, 4].
	 */
	protected final float minScale = 1.0F;
	protected final float maxScale = 4.0F;
	protected float scaleX = minScale;
	protected float scaleY = minScale;

	protected float translationX;
	protected float translationY;
	protected float lastTranslationX;
	protected float lastTranslationY;
	
	private boolean gesturesEnabled = true;
	private boolean scrolling = false;
	/**
	 * Set by onScale and cleared by onScaleStart; while it is false and both axis scales are
	 * equal, onScaleStart forwards nothing.
	 */
	boolean moved = false;
	/**
	 * Set once a drag passes the time check in onDrag; an ACTION_UP calls onDragEnd only while it
	 * is true.
	 */
	private boolean dragged = false;
	/**
	 * When true, every event goes to all three detectors; otherwise two-pointer events go to the
	 * scroll and scale detectors and all others to the tap detector only.
	 */
	private boolean pinchMode = false;
	float touchX;
	float touchY;
	float downX;
	float downY;
	VelocityTracker velocityTracker;
	/**
	 * Time of the last forwarded drag end or scale start; it starts at 0, so the first events pass
	 * the time checks.
	 */
	private long lastEventTime;
	private CanvasController listener = null;
	private CanvasController secondaryListener = null;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private GestureDetector panDetector;
	/**
	 * Guards recycleVelocityTracker so the scroll state and the tracker are reset as one step.
	 */
	Object lock = new Object();
	private float focusX, focusY;
	
	@Override
	protected void initViews()
	{
		scaleDetector = new ScaleGestureDetector(this, new com.rallavio.android.penhub.activity.BaseTouchScaleListener(this, (byte) 0));
		gestureDetector = new GestureDetector(this, new com.rallavio.android.penhub.activity.BaseTouchScrollListener(this, (byte) 0));
		panDetector = new GestureDetector(this, new com.rallavio.android.penhub.activity.BaseTouchTapListener(this, (byte) 0));
		// Resets zoom to 1 and all pan offsets to 0 before the superclass sets up the views.
		showDeviceList();

		super.initViews();
	}
	
	@Override
	public final void onDrag(float x, float y)
	{
		// Drags within 100 ms of the last drag end or scale start are dropped and leave dragged
		// unchanged.
		if( Math.abs(lastEventTime - System.currentTimeMillis()) > 100 )
		{
			if( listener != null )
				listener.onDrag(x, y);
			dragged = true;
		}
	}
	
	@Override
	public final void onScale(float x, float y, float scale)
	{
		if( Math.abs(lastEventTime - System.currentTimeMillis()) > 50 )
		{
			// A scale of exactly 1 resets the pan offset, so the listener receives (0, 0) with it;
			// otherwise it receives the stored translation, not the x and y passed in.
			if( 1F == scale )
			{
				translationY = 0F;
				translationX = 0F;
			}
			moved = true;
			if( listener != null )
				listener.onScale(translationX, translationY, scale);
		}
	}

	@Override
	public final void onTouch(MotionEvent event)
	{
		if( listener != null )
			listener.onTouch(event);
		if( secondaryListener != null )
			secondaryListener.onTouch(event);
	}
	
	@Override
	public final void onDragStart(float x, float y)
	{
		// Drag starts are ignored once disablePaging() has turned gestures off.
		if( gesturesEnabled )
		{
			focusX = x;
			focusY = y;
			scrolling = true;
			if( listener != null )
				listener.onDragStart(focusX, focusY);
		}
	}
	
	@Override
	public final void onTouchRelease(MotionEvent event)
	{
		if( listener != null )
			listener.onTouchRelease(event);
		if( secondaryListener != null )
			secondaryListener.onTouchRelease(event);
	}
	
	public final void setListener(CanvasController value)
	{
		listener = value;
	}
	
	public final void setSecondaryListener(CanvasController value)
	{
		secondaryListener = value;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		super.onTouchEvent(ev);
		if (pinchMode)
		{
			gestureDetector.onTouchEvent(ev);
			scaleDetector.onTouchEvent(ev);
			panDetector.onTouchEvent(ev);
		}
		else
		{
			// Outside pinch mode a one-finger gesture reaches only the tap detector, so onDrag and
			// onDragStart come only from two-finger moves.
			if( ev.getPointerCount() == 2 )
			{
				gestureDetector.onTouchEvent(ev);
				scaleDetector.onTouchEvent(ev);
			}
			else
				panDetector.onTouchEvent(ev);
		}
		// The up event is passed to the scale and scroll detectors even if they already saw it, so
		// both can close their gesture.
		if( ev.getAction() == MotionEvent.ACTION_UP )
		{
			scaleDetector.onTouchEvent(ev);
			gestureDetector.onTouchEvent(ev);
			// The tracker is reset only when one exists, since recycleVelocityTracker calls
			// recycle on it.
			if( velocityTracker != null )
				recycleVelocityTracker();
			// Every release posts a ViewFlipHider, which hides the flip icons.
			postRunnable(new ViewFlipHider(this));
			if( dragged )
				onDragEnd();
		}
		// Every event is reported as handled, so the activity keeps receiving the rest of the
		// gesture.
		return true;
	}
	
	protected final void showDeviceList()
	{
		scaleX = scaleY = 1.0F;
		translationX = translationY = 0;
		lastTranslationX = 0;
		lastTranslationY = 0;
	}
	
	protected final void disablePaging()
	{
		gesturesEnabled = false;
	}
	
	protected final void enablePinch()
	{
		pinchMode = true;
	}

	@Override
	public final void onDragEnd()
	{
		// Within 100 ms of the last drag end or scale start the call does nothing, so dragged
		// stays true and the next ACTION_UP tries again.
		if( Math.abs(lastEventTime - System.currentTimeMillis()) > 100 )
		{
			lastEventTime = System.currentTimeMillis();
			if( listener != null )
				listener.onDragEnd();
			dragged = false;
		}
	}

	@Override
	public final void onScaleEnd()
	{
		if( listener != null )
			listener.onScaleEnd();
	}

	@Override
	public final void onScaleStart()
	{
		if( Math.abs(lastEventTime - System.currentTimeMillis()) > 100 )
		{
			// A scale start is forwarded only after a scale step has run or when the axis scales
			// differ; forwarding clears moved and restarts the 100 ms window.
			if( moved || scaleX != scaleY )
			{
				moved = false;
				lastEventTime = System.currentTimeMillis();
				if( listener != null )
					listener.onScaleStart();
			}
		}
	}
	
	@Override
	public final void recycleVelocityTracker()
	{
		synchronized(lock)
		{
			scrolling = false;
			velocityTracker.recycle();
			velocityTracker = null;
			focusY = focusX = 0; 
			if( listener != null )
				listener.recycleVelocityTracker();
		}
	}
	
	private class BaseTouchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
	    public boolean onScale(ScaleGestureDetector detector) 
		{
	        float scaleFactor = detector.getScaleFactor();
	        // The detector's factor is squared, so a step of 1.1 becomes 1.21; both axis scales
	        // are multiplied by it and clamped, e.g. 3.5 × 1.21 = 4.235 becomes 4.
	        scaleFactor *= scaleFactor;
	        scaleY *= scaleFactor;
	        scaleX *= scaleFactor;
	        scaleY = Math.max(minScale, Math.min(scaleY, maxScale));
	        scaleX = Math.max(minScale, Math.min(scaleX, maxScale));
	        // A clamped scale below the squared factor is raised to it, so a scale of 1.0 with a
	        // factor of 1.21 becomes 1.21.
	        if( scaleY < scaleFactor )
	        	scaleY = scaleFactor;
	        if( scaleX < scaleFactor )
	        	scaleX = scaleFactor;
			// The point passed is the focus minus half the current span on each axis, the top-left
			// corner of the pinch span; onScale forwards the squared factor but not this point.
			BaseTouchActivity.this.onScale(detector.getFocusX() - detector.getCurrentSpanX() * .5F, detector.getFocusY() -  
				detector.getCurrentSpanY() * .5F, scaleFactor);
	        return true;
	    }

		@Override
	    public void onScaleEnd(ScaleGestureDetector detector) 
		{
	    	super.onScaleEnd(detector);
	    	BaseTouchActivity.this.onScaleEnd();
	    }

		@Override
	    public boolean onScaleBegin(ScaleGestureDetector detector) 
		{
			BaseTouchActivity.this.onScaleStart();
	    	return super.onScaleBegin(detector);
	    }
	}
	
	private class BaseTouchScrollListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			BaseTouchActivity.this.onDrag(distanceX, distanceY);
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			BaseTouchActivity.this.onDragStart(e.getX(), e.getY());
			return false;
		}
		
	}
	
	private class BaseTouchTapListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// Each down seen by the tap detector goes out as a touch to both listeners.
			BaseTouchActivity.this.onTouch(e);
			return false;
		}
	}
}
