/*
 * Callback through which the dialog reports the confirmed color.
 */
package com.pg.library.dialog.pgcolorpicker;

public abstract interface ColorPickListener
{
  public abstract void onColorChanged(int paramInt);
}
