/*
 * Touch handler for the hue strip. It turns the touch x coordinate into a hue, stores it in the
 * dialog's hsv array, reshades the saturation square, moves the hue marker and recolors the pen
 * tip.
 */
package com.pg.library.dialog.pgcolorpicker;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class HueTouchListener
  implements View.OnTouchListener
{
  final ColorPickerDialog owner;

  HueTouchListener(ColorPickerDialog owner)
  {
    this.owner = owner;
  }

  /**
   * Handles move, down and up; any other action is not consumed.
   */
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
    float f;
    boolean result = false;
    if ((paramMotionEvent.getAction() == MotionEvent.ACTION_MOVE) || 
      (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) || 
      (paramMotionEvent.getAction() == MotionEvent.ACTION_UP))
    {
      f = paramMotionEvent.getX();

      if (f < 0.0F) {
        f = 0.0F;
      }

      // Clamps only past the width; a touch at exactly the width maps to hue 0.
      if (f > this.owner.hueView.getMeasuredWidth()) {
        f = this.owner.hueView.getMeasuredWidth() - 0.001F;
      }
      // Maps right to left: with width 360, x = 90 gives 270 degrees, and x = 0 gives 360, which
      // the next check wraps to 0 so the hue stays in [0,360).
      f = 360.0F - f * (360.0F / this.owner.hueView.getMeasuredWidth());

      if (f == 360.0F) {
        f = 0.0F;
      }
      this.owner.hsv[0] = f;
      this.owner.svView.setHue(this.owner.hsv[0]);
      this.owner.positionHueMarker();
      this.owner.penTip.setColor(Color.HSVToColor(this.owner.hsv));
      result = true;
    }

    return result;
  }
}
