/*
 * Click handler for a preset swatch button. It reads the Integer color stored in the button's tag
 * and passes it to the adapter's ColorListener, which must already be set.
 */
package com.pg.library.dialog.pgcolorpicker;

import android.view.View;

final class ColorButtonClickListener
  implements View.OnClickListener
{
  final ColorDataAdapter owner;

  ColorButtonClickListener(ColorDataAdapter owner)
  {
    this.owner = owner;
  }

  public final void onClick(View paramView)
  {
    this.owner.listener.onColorSelected(((Integer)paramView.getTag()).intValue());
  }
}
