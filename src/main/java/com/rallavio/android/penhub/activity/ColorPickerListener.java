/*
 * Applies a color chosen in the color picker. The color is stored as penColorUp in overlay mode or
 * as penColor otherwise, then shown on the pen tip preview and sent to the pen connection together
 * with the pen type and thickness.
 */
package com.rallavio.android.penhub.activity;

import com.pg.library.dialog.pgcolorpicker.ColorPickListener;

final class ColorPickerListener implements ColorPickListener
{
    final StreamingViewerActivity activity;

    ColorPickerListener(StreamingViewerActivity streamingvieweractivity)
    {
        activity= streamingvieweractivity;
    }

    public final void onColorChanged(int color)
    {
        if(activity.overlayMode)
        {
            activity.penColorUp = color;
        } else
        {
            activity.penColor = color;
        }
        activity.penTipView.setColor(color);
        activity.penConnection.setPreferredPen(activity.penType, activity.penColor, activity.penColorUp, activity.penThickness);
    }
}
