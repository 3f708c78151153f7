/*
 * Cancel handler for the color picker dialog. It reads the dialog's pick listener but does
 * nothing, whether or not one is set.
 */
package com.pg.library.dialog.pgcolorpicker;

import android.content.DialogInterface;

final class CancelListener
  implements DialogInterface.OnCancelListener
{
  final ColorPickerDialog owner;

  CancelListener(ColorPickerDialog owner)
  {
    this.owner = owner;
  }

  public final void onCancel(DialogInterface paramDialogInterface) {
    if (this.owner.listener != null) {
      // The listener is not notified of the cancellation.
    }
  }
}
