package com.rallavio.android.penhub.activity;

import android.view.MotionEvent;

import com.rallavio.android.ui.CanvasController;

final class CanvasZoomListener implements CanvasController
{
    final StreamingViewerActivity activity;
    CanvasZoomListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }
    public final void onGestureStart()
    {
        activity.penStrokeView.onGestureStart();
    }
    public final void onGestureEnd()
    {
        activity.penStrokeView.onGestureEnd();
    }
    public final void onDoubleTap()
    {
        activity.penStrokeView.onDoubleTap();
        activity.onTouchZoomIn();
    }
    public final void onLongPress(){}
    public final void onScroll(float scrollX, float scrollY)
    {
        activity.penStrokeView.onScroll(scrollX, scrollY);
        if(activity.calibrationHelper != null)
            activity.calibrationHelper.onScroll(scrollX, scrollY);
    }
    public final void onScrollEnd(float f, float f1){}
    public final void onTouchDown(MotionEvent motionevent){}
    public final void onTouchUp(MotionEvent motionevent){}
    public final void onZoom(float f, float f1, float f2)
    {
        activity.penStrokeView.onZoom(f, f1, f2);
        if(activity.calibrationHelper != null)
            activity.calibrationHelper.onZoom(f, f1, f2);
        String zoom = String.format("%d%%", new Object[] {
            Integer.valueOf((int)(100F * f2))
        });
        activity.zoomRatioChanged(zoom);
    }
}
