/*
 * Callback that receives a swatch color chosen in the preset grid.
 */
package com.pg.library.dialog.pgcolorpicker;

public abstract interface ColorListener
{
  public abstract void onColorSelected(int paramInt);
}
