/*
 * Grid adapter that shows the preset swatch colors as buttons. getView builds a TitleBitmapButton
 * for each position, colors it, tags it with its color and records it in a list indexed by
 * position. It also attaches a ColorButtonClickListener, which reports the tag to the listener
 * given to setListener. setColorAt later rewrites a button that is already built and the shared
 * color array, so getView must have run for that position first.
 */
package com.pg.library.dialog.pgcolorpicker;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

final class ColorDataAdapter extends BaseAdapter {
  /**
   * Static, so every adapter instance reads and writes the same ten colors; the length matches
   * columns * rows (2 * 5 = 10), which getCount and getItem rely on.
   */
  public static int[] presetColors = { -16777216, -1, -256, -5952982, -43776, -65536, -16744448, -65281, -8388480, -16776961 };

  ColorListener listener;

  Context context;
  int columns;
  int rows;
  private ArrayList buttons = null;

  public ColorDataAdapter(Context paramContext) { this.context = paramContext;
    this.columns = 2;
    this.rows = 5;
    this.buttons = new ArrayList();
  }

  /**
   * The dialog uses this as the grid's column count, so the ten swatches lay out 5 wide.
   */
  public final int getRows() {
    return this.rows;
  }

  /**
   * Precondition: getView has already built a button at this position, or the list lookup fails.
   * The new color is written to both the button's tag and the shared array, so getItem and later
   * clicks see it.
   */
  public final void setColorAt(int paramInt1, int paramInt2) {
    Log.d("ColorDataAdapter", "[IIII] SetColor() ------- Position : " + paramInt1 + " Color : " + paramInt2);
    TitleBitmapButton localTitleBitmapButton = (TitleBitmapButton)this.buttons.get(paramInt1);
    localTitleBitmapButton.setBackgroundColor(paramInt2);
    localTitleBitmapButton.setTag(Integer.valueOf(paramInt2));
    this.buttons.set(paramInt1, localTitleBitmapButton);
    presetColors[paramInt1] = paramInt2;
  }

  public final void setListener(ColorListener paramColorListener)
  {
    this.listener = paramColorListener;
  }

  /**
   * Always 10 with the constructor's 2 columns and 5 rows.
   */
  public final int getCount() {
    return this.columns * this.rows;
  }

  public final Object getItem(int paramInt) {
    return Integer.valueOf(presetColors[paramInt]);
  }

  /**
   * Every item reports id 0.
   */
  public final long getItemId(int paramInt) {
    return 0L;
  }

  /**
   * Builds a new button on each call and stores it in the list at its position; the recycled view is not reused.
   */
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
    Log.d("ColorDataAdapter", "-- getView(" + paramInt + ") called ~~~~~~~~~~");


    int i = this.columns;
    int j = this.columns;
    AbsListView.LayoutParams localLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);

    TitleBitmapButton localTitleBitmapButton = new TitleBitmapButton(this.context);
    localTitleBitmapButton.setText(" ");
    localTitleBitmapButton.setLayoutParams(localLayoutParams);
    localTitleBitmapButton.setPadding(3, 3, 3, 3);
    localTitleBitmapButton.setBackgroundColor(presetColors[paramInt]);
    localTitleBitmapButton.setTag(Integer.valueOf(presetColors[paramInt]));

    if (this.buttons == null) {
      this.buttons = new ArrayList();
    }
    // Pads with nulls so set() works even when positions are requested out of order; for example,
    // asking for position 3 first grows an empty list to size 4.
    while (this.buttons.size() <= paramInt) {
      this.buttons.add(null);
    }
    this.buttons.set(paramInt, localTitleBitmapButton);
    localTitleBitmapButton.setOnClickListener( new ColorButtonClickListener(this));
    return localTitleBitmapButton;
  }
}
