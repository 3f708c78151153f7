/*
 * Item click handler for the preset grid. It only writes the clicked position to the debug log and
 * changes neither the color nor the dialog.
 */
package com.pg.library.dialog.pgcolorpicker;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class GridItemClickListener
  implements AdapterView.OnItemClickListener
{
  final ColorPickerDialog owner;

  GridItemClickListener(ColorPickerDialog owner)
  {
    this.owner = owner;
  }

  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
    Log.d("ColorPicker", "[XXX] clicked position is " + paramInt);
  }
}
