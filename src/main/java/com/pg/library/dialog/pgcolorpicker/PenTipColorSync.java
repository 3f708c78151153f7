package com.pg.library.dialog.pgcolorpicker;

/**
 * Sets the swatch color. The dialog stores it in its listener field after the adapter is wired.
 */
final class PenTipColorSync
  implements ColorListener
{
  final ColorPickerDialog owner;

  PenTipColorSync(ColorPickerDialog owner)
  {
    this.owner = owner;
  }

  public final void onColorSelected(int paramInt) {
    this.owner.penTip.setColor(paramInt);
  }
}
