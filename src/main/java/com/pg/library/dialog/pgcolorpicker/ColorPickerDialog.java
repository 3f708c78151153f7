/*
 * Builds an HSV color picker dialog with preset swatches, a hue strip, a saturation/value square
 * and a pen tip preview. The current color lives in the hsv array. The hue and saturation touch
 * listeners write into it, move the markers through positionHueMarker and positionSvMarker, and
 * repaint the pen tip. Swatch button clicks only recolor the pen tip. The positive button pushes
 * the current color into the presets and reports the pen tip color to the ColorPickListener.
 */
package com.pg.library.dialog.pgcolorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class ColorPickerDialog {
  final ColorPickListener listener;
  final GridView presetGrid;
  final LinearLayout paletteLayout;
  final LinearLayout bottomLayout;
  final ViewGroup hueContainer;
  final View hueView;
  final ImageView hueMarker;
  final PGColorPickerView svView;
  final ImageView svMarker;
  final PGPenTipView penTip;
  final AlertDialog dialog;
  /**
   * Hue in degrees [0,360), saturation and value in [0,1], in the layout used by Color.colorToHSV
   * and Color.HSVToColor; every touch and button listener shares this array.
   */
  final float[] hsv = new float[3];

  private ColorListener colorListener = null;
  ColorDataAdapter adapter;

  public ColorPickerDialog(Context context, int color, ColorPickListener listener)
  {
    this.listener = listener;

    // Seeds the picker state from the starting color before any view reads it.
    Color.colorToHSV(color, this.hsv);
    colorListener = new PenTipHueSync(this);

    this.adapter = new ColorDataAdapter(context);
    // The adapter keeps this PenTipHueSync; reassigning colorListener later does not change it.
    this.adapter.setListener(colorListener);

    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(LayoutIds.dialogLayout, null);

    this.paletteLayout = ((LinearLayout)view.findViewById(ViewIds.paletteLayout));
    this.bottomLayout = ((LinearLayout)view.findViewById(ViewIds.bottomLayout));

    this.presetGrid = ((GridView)view.findViewById(ViewIds.presetGrid));
    this.presetGrid.setAdapter(this.adapter);
    // Column count comes from the adapter's row count, giving 5 columns by 2 rows for the 10
    // swatches.
    this.presetGrid.setNumColumns(this.adapter.getRows());
    this.presetGrid.setVerticalSpacing(4);
    this.presetGrid.setHorizontalSpacing(4);

    this.hueView = view.findViewById(ViewIds.hueView);
    this.hueView.setOnTouchListener(new HueTouchListener(this));

    this.svView = ((PGColorPickerView)view.findViewById(ViewIds.svView));
    this.svView.setOnTouchListener(new SaturationTouchListener(this));

    this.hueMarker = ((ImageView)view.findViewById(ViewIds.hueMarker));
    this.svMarker = ((ImageView)view.findViewById(ViewIds.svMarker));
    this.hueContainer = ((ViewGroup)view.findViewById(ViewIds.hueContainer));

    // Shades the saturation/value square for the starting hue.
    this.svView.setHue(this.hsv[0]);
    this.penTip = ((PGPenTipView)view.findViewById(ViewIds.penTip));
    // Sets the fixed size that PositiveClickListener reads back.
    this.penTip.resetSize();
    colorListener = new PenTipColorSync(this);
    this.presetGrid.setOnItemClickListener(new GridItemClickListener(this));

    this.dialog = new AlertDialog.Builder(context)
            .setPositiveButton(android.R.string.ok, new PositiveClickListener(this))
            .setNegativeButton(android.R.string.cancel, new NegativeClickListener(this))
            .setOnCancelListener(new CancelListener(this)).create();

    this.dialog.setView(view, 0, 0, 0, 0);
    // Marker positions need measured sizes, which are zero until the first layout pass;
    // LayoutListener places the markers once and then removes itself.
    view.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, view));
  }

  /**
   * Maps hue to x with hue rising from right to left, the inverse of HueTouchListener. Example:
   * width 360 and hue 90 give x = 360 - 90 = 270. Hue 0 gives x = width, which is wrapped to 0, so
   * hue 0 sits at the left edge, matching the touch handler's mapping of x = 0.
   */
  protected final void positionHueMarker() {
    float x = this.hueView.getMeasuredWidth() - this.hsv[0] * this.hueView.getMeasuredWidth() / 360.0F;

    if (x == this.hueView.getMeasuredWidth()) {
      x = 0.0F;
    }

    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.hueMarker.getLayoutParams();
    // Centers the marker on x relative to the strip's left edge; the marker width is halved in
    // integer division before Math.floor.
    params.leftMargin = (int)(x + this.hueView.getLeft() - Math.floor(this.hueMarker.getMeasuredWidth() / 2) - this.hueView.getPaddingRight());

    // Vertical position is derived from the preset grid's height and paddings, so it is only right
    // after the grid has been laid out.
    params.topMargin = (this.presetGrid.getPaddingTop() + this.hueMarker.getMeasuredHeight() / 2 + this.presetGrid.getHeight() + this.hueView.getPaddingTop() - this.hueContainer.getPaddingBottom() + this.hueMarker.getMeasuredWidth());
    this.hueMarker.setLayoutParams(params);
  }

  /**
   * Saturation maps to x from the left and value to y from the top, inverted. For example, a
   * 200x100 square with s = 0.25 and v = 0.8 gives x = 50 and y = 100 * 0.2 = 20.
   */
  protected final void positionSvMarker() {
    float saturation = this.hsv[1];
    float x = this.svView.getMeasuredWidth() * saturation;
    float valueFromTop = 1.0F - this.hsv[2];
    float y = this.svView.getMeasuredHeight() * valueFromTop;

    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.svMarker.getLayoutParams();
    params.leftMargin = (int)(x + this.svView.getLeft() - Math.floor(this.svMarker.getMeasuredWidth() / 2) - this.bottomLayout.getPaddingLeft());

    // Adds the bottom layout's top and subtracts half the marker height so the marker centers on
    // the point.
    params.topMargin = (int)(this.bottomLayout.getTop() + y - Math.floor(this.svMarker.getMeasuredHeight() / 2));
    this.svMarker.setLayoutParams(params);
  }

  /**
   * Markers appear in place only after the dialog's view first lays out.
   */
  public final void show() {
    this.dialog.show();
  }

  public final AlertDialog getDialog() {
    return this.dialog;
  }
}
