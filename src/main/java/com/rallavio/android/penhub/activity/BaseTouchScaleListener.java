/*
 * Turns pinch gestures into zoom and pan state on a BaseTouchActivity by writing its scale,
 * translation and anchor fields directly. onScaleBegin records the focus point and, when the view
 * is already zoomed, the content point under it. onScale then rescales around that point so the
 * content under the fingers stays in place, and passes the new translation and scale to the
 * activity. scaleY holds the current scale, kept between 1 and 4, and scaleX holds the scale from
 * before each step.
 */
package com.rallavio.android.penhub.activity;

import android.view.ScaleGestureDetector;

final class BaseTouchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final BaseTouchActivity activity;

    private BaseTouchScaleListener(final BaseTouchActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is not read; this constructor only delegates to the private one.
     */
    BaseTouchScaleListener(final BaseTouchActivity activity, final byte b) {
        this(activity);
    }

    @Override
    public final boolean onScale(final ScaleGestureDetector detector) {
        // Remember the previous scale so that the ratio of new to old can be applied below.
        this.activity.scaleX = this.activity.scaleY;

        // The pivot is the content point under the gesture: the stored anchor when already zoomed,
        // otherwise the begin focus minus the current offset.
        final float px = this.activity.scaleX > 1.0f? this.activity.downX: this.activity.touchX - this.activity.translationX;
        final float py = this.activity.scaleX > 1.0f? this.activity.downY: this.activity.touchY - this.activity.translationY;
        final float focusX = detector.getFocusX();
        final float focusY = detector.getFocusY();
        this.activity.scaleY *= detector.getScaleFactor();
        // Clamp to 1..4. For example, scale 3.5 times factor 1.5 gives 5.25, which is kept at 4.
        this.activity.scaleY = Math.max(1.0f, Math.min(this.activity.scaleY, 4.0f));
        if (this.activity.scaleX != this.activity.scaleY) {
            // Example: old scale 1, new scale 2, focus and touch at 100, translation 0. The pivot
            // 100 becomes 200 and the translation becomes 100 - 200 = -100, so the content point
            // that was at 100 stays under the focus.
            final float scaleFactor = this.activity.scaleY / this.activity.scaleX;
            this.activity.downX = px * scaleFactor;
            this.activity.downY = py * scaleFactor;
            this.activity.translationX = focusX - this.activity.downX;
            this.activity.translationY = focusY - this.activity.downY;
            this.activity.onScale(this.activity.translationX, this.activity.translationY, this.activity.scaleY);
        }

        return true;
    }

    @Override
    public final boolean onScaleBegin(final ScaleGestureDetector detector) {
        this.activity.touchX = detector.getFocusX();
        this.activity.touchY = detector.getFocusY();
        if (this.activity.scaleY > 1.0f) {
            this.activity.downX = this.activity.touchX - this.activity.translationX;
            this.activity.downY = this.activity.touchY - this.activity.translationY;
        }
        this.activity.onScaleEnd();
        return super.onScaleBegin(detector);
    }

    @Override
    public final void onScaleEnd(final ScaleGestureDetector detector) {
        this.activity.onScaleStart();
        super.onScaleEnd(detector);
    }
}
