/*
 * Forwards taps to a BaseTouchActivity: a confirmed single tap goes to onTouch and a double tap
 * goes to onTouchRelease. Both methods return false, so the detector treats the taps as not
 * consumed.
 */
package com.rallavio.android.penhub.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class BaseTouchTapListener extends GestureDetector.SimpleOnGestureListener {
    final BaseTouchActivity activity;

    private BaseTouchTapListener(final BaseTouchActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is not read; this constructor only delegates to the private one.
     */
    BaseTouchTapListener(final BaseTouchActivity activity, final byte b) {
        this(activity);
    }

    @Override
    public final boolean onDoubleTap(final MotionEvent event) {
        this.activity.onTouchRelease(event);
        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(final MotionEvent event) {
        this.activity.onTouch(event);
        return false;
    }
}
