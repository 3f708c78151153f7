/*
 * Handles one-finger drags for a BaseTouchActivity by moving its translation and calling onDrag.
 * While the view is unzoomed and has not yet moved, it also feeds the down and current events to a
 * shared VelocityTracker and reports the velocity through onDragStart. The allowed movement
 * depends on zoom and orientation. Unzoomed portrait scrolls vertically and keeps the offset at or
 * below zero. Zoomed views pan freely. Unzoomed landscape scrolls vertically within one page
 * width, and only for near-vertical drags. Double taps are declined.
 */
package com.rallavio.android.penhub.activity;

import android.content.res.Configuration;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.rallavio.android.penhub.ui.DocumentViewHelper;

final class BaseTouchScrollListener extends GestureDetector.SimpleOnGestureListener {
    final BaseTouchActivity activity;

    private BaseTouchScrollListener(final BaseTouchActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is not read; this constructor only delegates to the private one.
     */
    BaseTouchScrollListener(final BaseTouchActivity activity, final byte b) {
        this(activity);
    }

    @Override
    public final boolean onDoubleTap(final MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onDoubleTapEvent(final MotionEvent e) {
        return super.onDoubleTapEvent(e);
    }

    @Override
    public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        boolean b = false;
        // Velocity is tracked only before the first move and at scale 1, and both events are
        // needed. The tracker field is shared, so it is used under activity.lock.
        if (!(this.activity.moved) && 1.0f == this.activity.scaleY && null != e1 && null != e2) {
            synchronized (this.activity.lock) {
                // The tracker is created once and seeded with the first event, so later calls only
                // add the current one.
                if (null == this.activity.velocityTracker) {
                    this.activity.velocityTracker = VelocityTracker.obtain();
                    if (null != this.activity.velocityTracker) {
                        this.activity.velocityTracker.addMovement(e1);
                    }
                }
                if (null != this.activity.velocityTracker) {
                    this.activity.velocityTracker.addMovement(e2);
                    // A unit of 1 gives the velocity in pixels per millisecond.
                    this.activity.velocityTracker.computeCurrentVelocity(1);
                    this.activity.onDragStart(this.activity.velocityTracker.getXVelocity(), this.activity.velocityTracker.getYVelocity());
                }
            }
        }

        // Unzoomed portrait moves vertically only, and the offset may not go above 0. Example:
        // translationY -10 with distanceY -15 gives 5, so -10 is restored and onDrag is not
        // called.
        if (this.activity.scaleY == 1.0f && Configuration.ORIENTATION_LANDSCAPE != this.activity.getResources().getConfiguration().orientation) {
            final float temp = this.activity.translationY;
            this.activity.translationY = this.activity.translationY - distanceY;
            if (this.activity.translationY > 0.0f) {
                this.activity.translationY = temp;
            } else {
                this.activity.onDrag(activity.translationX, activity.translationY);
            }
        } else if (1.0f < this.activity.scaleY) {
            this.activity.translationX = this.activity.translationX - distanceX;
            this.activity.translationY = this.activity.translationY - distanceY;
            activity.onDrag(activity.translationX, activity.translationY);
        } else if (this.activity.scaleY == 1.0f && Configuration.ORIENTATION_LANDSCAPE == this.activity.getResources().getConfiguration().orientation && Math.abs(distanceX) <= 20.0f) {
            final float tempY = this.activity.translationY - distanceY;
            if (tempY < 0.0f && DocumentViewHelper.getPageWidthPixels(this.activity.displayMetrics) + tempY > 0.0f) {
                this.activity.translationY = tempY;
                this.activity.onDrag(activity.translationX, activity.translationY);
            }
        } else {
            // The remaining cases go to the base class, for example unzoomed landscape with a
            // horizontal step over 20.
            b = super.onScroll(e1, e2, distanceX, distanceY);
        }

        // The branches handled above leave b false.
        return b;
    }

    @Override
    public final boolean onSingleTapConfirmed(final MotionEvent e) {
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public final boolean onSingleTapUp(final MotionEvent e) {
        return super.onSingleTapUp(e);
    }
}
