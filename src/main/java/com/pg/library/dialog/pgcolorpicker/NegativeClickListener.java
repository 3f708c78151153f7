/*
 * Negative button handler whose body has no effect; AlertDialog's own button handling closes the
 * dialog.
 */
package com.pg.library.dialog.pgcolorpicker;

import android.content.DialogInterface;

final class NegativeClickListener
  implements DialogInterface.OnClickListener
{
  final ColorPickerDialog owner;

  NegativeClickListener(ColorPickerDialog owner)
  {
    this.owner = owner;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    if (this.owner.listener != null) {
      // The listener is not notified of the dismissal.
    }
  }
}
