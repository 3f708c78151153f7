/*
 * Forwards pinch-zoom and drag gestures to the pen stroke view. When calibration is set up, it
 * also passes them to the calibration helper, so the strokes and the calibration follow the same
 * offset and zoom. While a scale is in progress it shows the zoom as a percentage in the
 * activity's info area, and it hides that info when a scale begins.
 */
package com.rallavio.android.penhub.activity;

import android.view.MotionEvent;

import com.rallavio.android.ui.CanvasController;

final class CanvasZoomListener implements CanvasController
{
    final StreamingViewerActivity activity;
    CanvasZoomListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }
    public final void onScaleEnd()
    {
        activity.penStrokeView.onScaleEnd();
    }
    public final void recycleVelocityTracker()
    {
        activity.penStrokeView.recycleVelocityTracker();
    }
    public final void onScaleStart()
    {
        activity.penStrokeView.onScaleStart();
        StreamingViewerActivity.hideInfo(activity);
    }
    public final void onDragEnd(){}
    public final void onDrag(float scrollX, float scrollY)
    {
        activity.penStrokeView.onDrag(scrollX, scrollY);
        // calibrationHelper can be null, so the calibration offset is only moved when a helper
        // exists.
        if(activity.calibrationHelper != null)
            activity.calibrationHelper.setOffset(scrollX, scrollY);
    }
    public final void onDragStart(float f, float f1){}
    public final void onTouch(MotionEvent motionevent){}
    public final void onTouchRelease(MotionEvent motionevent){}
    public final void onScale(float f, float f1, float f2)
    {
        activity.penStrokeView.onScale(f, f1, f2);
        if(activity.calibrationHelper != null)
            activity.calibrationHelper.setOffsetAndZoom(f, f1, f2);
        // f2 is the zoom factor and the cast truncates it. For example, 1.5 gives 150 and shows
        // "150%", while 1.234 shows "123%". The doubled percent sign prints a literal '%'.
        String zoom = String.format("%d%%", new Object[] {
            Integer.valueOf((int)(100F * f2))
        });
        StreamingViewerActivity.showInfo(activity, zoom);
    }
}
