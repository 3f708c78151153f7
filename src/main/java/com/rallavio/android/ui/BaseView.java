/*
 * A View that pans with one finger in its own touch handling and zooms through a
 * ScaleGestureDetector and GestureDetector, via ViewScaleListener and ViewGestureListener. All of
 * them write the shared offset, scale, pivot and touchState fields and redraw with invalidate().
 * onTouchEvent passes each event to the detectors before its own switch, so on ACTION_MOVE the
 * scale detector already reports whether a pinch is in progress.
 */
package com.rallavio.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class BaseView extends View {

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Last position of the active pointer, the base for the next move delta.
     */
    protected float lastX, lastY;
    protected float offsetX, offsetY;
    protected float prevScale = 1.0f, scale = 1.0f;
    protected final float minScale = 1.0f, maxScale = 4.0f;
    /**
     * Pointer id tracked for drags, or -1 when no gesture is active.
     */
    protected int activePointerId = -1;
    // 0 = idle, 1 = dragging, 2 = scaling, 3 = double tap
    protected int touchState = 0;
    /**
     * View size used by ViewGestureListener to centre a double-tapped point.
     */
    protected int width, height;
    float focusStartX, focusStartY;
    float pivotX, pivotY;
    
    View.OnClickListener clickListener = null;
    GestureDetector.OnGestureListener flingListener = null;

    public BaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ViewScaleListener(this));
        gestureDetector = new GestureDetector(context, new ViewGestureListener(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                lastX = x;
                lastY = y;
                activePointerId = ev.getPointerId(0);
                break;
            }

            // Pans by the active pointer's movement since the last event. Example: lastX 100 and
            // new x 112 add 12 to offsetX. lastX/lastY are updated even during a pinch, so a drag
            // that resumes afterwards does not jump.
            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);
                
                // Only move if the scale gesture listener isn't already handling scaling.
                if (!scaleDetector.isInProgress() && 1 == ev.getPointerCount()) {
                    final float dx = x - lastX;
                    final float dy = y - lastY;

                    offsetX += dx;
                    offsetY += dy;

                    touchState = 1; // dragging
                    invalidate();
                }
                
                lastX = x;
                lastY = y;
                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = -1;
                touchState = 0; // idle
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = -1;
                touchState = 0; // idle
                break;
            }
            
            case MotionEvent.ACTION_POINTER_UP: {
                // Decodes the index of the lifted pointer from the action bits.
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                // If the tracked finger lifts, tracking moves to the other finger (index 1 if
                // index 0 lifted, else 0), and that finger's position becomes the new base.
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
            
            default: break;
        }
        return true;
    }
}
