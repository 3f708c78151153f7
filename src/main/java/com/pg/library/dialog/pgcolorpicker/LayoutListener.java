/*
 * One-shot layout callback. After the dialog view's first layout it places both markers using
 * measured sizes, then unregisters so that later layouts do not move them back.
 */
package com.pg.library.dialog.pgcolorpicker;

import android.view.View;
import android.view.ViewTreeObserver;

final class LayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final ColorPickerDialog owner;
  private final View view;

  LayoutListener(ColorPickerDialog owner, View localView)
  {
    this.owner = owner;
    this.view = localView;
  }

  public final void onGlobalLayout() {
    this.owner.positionHueMarker();
    this.owner.positionSvMarker();
    this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
  }
}
