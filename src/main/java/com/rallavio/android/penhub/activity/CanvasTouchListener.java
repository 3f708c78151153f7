package com.rallavio.android.penhub.activity;

import android.view.MotionEvent;

import com.rallavio.android.ui.CanvasController;

final class CanvasTouchListener implements CanvasController
{
    final StreamingViewerActivity activity;
    CanvasTouchListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }
    public final void onGestureStart(){}
    public final void onGestureEnd(){}
    public final void onDoubleTap(){}
    public final void onLongPress(){}
    public final void onZoom(float f, float f1, float f2){}
    public final void onScroll(float f, float f1){}
    public final void onScrollEnd(float f, float f1){}
    public final void onTouchDown(MotionEvent motionevent)
    {
        if(activity.touchEnabled)
        {
            activity.mainHandler.post(new PostTouchDownTask(this, motionevent));
        }
    }
    public final void onTouchUp(MotionEvent motionevent)
    {
        if(activity.touchEnabled)
        {
            activity.mainHandler.post(new PostTouchUpTask(this, motionevent));
        }
    }
}
