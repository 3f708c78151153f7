package com.rallavio.android.penhub.activity;

import android.view.MotionEvent;

/**
 * Runnable that CanvasTouchListener posts on touch release while the eraser is on. Like the
 * touch-down task, it passes the stored event to eraseAt.
 */
final class PostTouchUpTask implements Runnable
{
    final CanvasTouchListener listener;
    private final MotionEvent event;
    PostTouchUpTask(CanvasTouchListener canvastouchlistener, MotionEvent motionevent) {
        listener = canvastouchlistener;
        event = motionevent;
    }
    public final void run()
    {
        StreamingViewerActivity.eraseAt(listener.activity, event);
    }
}
