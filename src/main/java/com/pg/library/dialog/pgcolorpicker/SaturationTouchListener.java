/*
 * Touch handler for the saturation/value square. It clamps the touch point into the view, sets
 * saturation from x and value from y in the dialog's hsv array, moves the marker and recolors the
 * pen tip.
 */
package com.pg.library.dialog.pgcolorpicker;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class SaturationTouchListener
  implements View.OnTouchListener
{
  final ColorPickerDialog owner;

  SaturationTouchListener(ColorPickerDialog owner)
  {
    this.owner = owner;
  }

  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    boolean result = false;

    // Only move, down and up are consumed; any other action returns false.
    if ((paramMotionEvent.getAction() == MotionEvent.ACTION_MOVE) || 
      (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) || 
      (paramMotionEvent.getAction() == MotionEvent.ACTION_UP))
    {
      float f1 = paramMotionEvent.getX();
      float f2 = paramMotionEvent.getY();
      if (f1 < 0.0F) {
        f1 = 0.0F;
      }

      if (f1 > this.owner.svView.getMeasuredWidth()) {
        f1 = this.owner.svView.getMeasuredWidth();
      }

      if (f2 < 0.0F) {
        f2 = 0.0F;
      }

      if (f2 > this.owner.svView.getMeasuredHeight()) {
        f2 = this.owner.svView.getMeasuredHeight();
      }

      // Example: a 200x100 view touched at (50, 20) gives saturation 0.25 and value 1 - 0.2 = 0.8;
      // the clamping above keeps both in [0,1].
      this.owner.hsv[1] = (f1 * (1.0F / this.owner.svView.getMeasuredWidth()));
      this.owner.hsv[2] = (1.0F - f2 * (1.0F / this.owner.svView.getMeasuredHeight()));
      this.owner.positionSvMarker();
      this.owner.penTip.setColor(Color.HSVToColor(this.owner.hsv));
      result = true;
    }

    return result;
  }
}
