/*
 * Reacts only to touch-down and touch-release, and only while the eraser is on. Each event is
 * posted to the activity's UI handler as a task that erases at that event's position. The scale,
 * drag and velocity-tracker callbacks do nothing here.
 */
package com.rallavio.android.penhub.activity;

import android.view.MotionEvent;

import com.rallavio.android.ui.CanvasController;

final class CanvasTouchListener implements CanvasController
{
    final StreamingViewerActivity activity;
    CanvasTouchListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }
    public final void onScaleEnd(){}
    public final void recycleVelocityTracker(){}
    public final void onScaleStart(){}
    public final void onDragEnd(){}
    public final void onScale(float f, float f1, float f2){}
    public final void onDrag(float f, float f1){}
    public final void onDragStart(float f, float f1){}
    public final void onTouch(MotionEvent motionevent)
    {
        if(activity.eraserOn)
        {
            // Posting runs the erase later on the handler's thread instead of inside this
            // callback, so the task keeps a reference to the MotionEvent until it runs.
            activity.uiHandler.post(new PostTouchDownTask(this, motionevent));
        }
    }
    public final void onTouchRelease(MotionEvent motionevent)
    {
        if(activity.eraserOn)
        {
            activity.uiHandler.post(new PostTouchUpTask(this, motionevent));
        }
    }
}
