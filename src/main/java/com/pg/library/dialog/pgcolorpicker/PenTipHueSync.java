/*
 * ColorListener that copies a chosen swatch color onto the dialog's pen tip preview.
 */
package com.pg.library.dialog.pgcolorpicker;

final class PenTipHueSync
  implements ColorListener
{
  final ColorPickerDialog owner;

  PenTipHueSync(ColorPickerDialog owner)
  {
    this.owner = owner;
  }

  public final void onColorSelected(int paramInt) {
    this.owner.penTip.setColor(paramInt);
  }
}
