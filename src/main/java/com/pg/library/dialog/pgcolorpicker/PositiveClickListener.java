/*
 * Positive button handler: when a pick listener is set, it puts the current HSV color at the front
 * of the presets and reports the pen tip color.
 */
package com.pg.library.dialog.pgcolorpicker;

import android.content.DialogInterface;
import android.graphics.Color;

final class PositiveClickListener
  implements DialogInterface.OnClickListener
{
  final ColorPickerDialog owner;

  PositiveClickListener(ColorPickerDialog owner)
  {
    this.owner = owner;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    if (this.owner.listener != null) {
      // Walks backwards so each color is read before it is overwritten: slot 8 moves to 9 first,
      // and the old slot 9 color is dropped.
      for (int i = 8; i >= 0; i--) {
        int j = Integer.valueOf(this.owner.adapter.getItem(i).toString()).intValue();
        this.owner.adapter.setColorAt(i + 1, j);
      }
      int k = Color.HSVToColor(this.owner.hsv);
      this.owner.adapter.setColorAt(0, k);
      this.owner.presetGrid.invalidate();

      int color = this.owner.penTip.getColor();
      this.owner.penTip.getSize();
      this.owner.listener.onColorChanged(color);
    }
  }
}
