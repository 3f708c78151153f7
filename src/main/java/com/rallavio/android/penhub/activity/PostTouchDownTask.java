package com.rallavio.android.penhub.activity;

import android.view.MotionEvent;

/**
 * Runnable that CanvasTouchListener posts on touch-down while the eraser is on. It passes the
 * stored touch event to the activity's static eraseAt.
 */
final class PostTouchDownTask implements Runnable
{
    final CanvasTouchListener listener;
    private final MotionEvent event;

    PostTouchDownTask(CanvasTouchListener canvastouchlistener, MotionEvent motionevent)
    {
        listener = canvastouchlistener;
        event = motionevent;
    }
    public final void run()
    {
        StreamingViewerActivity.eraseAt(listener.activity, event);
    }
}
