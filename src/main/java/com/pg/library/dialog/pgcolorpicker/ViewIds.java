/*
 * Gathers the colour picker dialog's view ids from R.id under shorter names, so code that looks up
 * the dialog's views refers to them through this one class.
 */
package com.pg.library.dialog.pgcolorpicker;

import com.rallavio.android.R;

/**
 * View ids inside the layout that LayoutIds.dialogLayout names.
 */
public final class ViewIds {
	public static final int paletteLayout = R.id.color_picker_palette;
	public static final int bottomLayout = R.id.color_picker_bottom;
	public static final int presetGrid = R.id.color_picker_preset_grid;
	public static final int hueView = R.id.color_picker_hue;
	public static final int svView = R.id.color_picker_sv;
	public static final int hueMarker = R.id.color_picker_hue_marker;
	public static final int svMarker = R.id.color_picker_sv_marker;
	public static final int hueContainer = R.id.color_picker_hue_container;
	public static final int penTip = R.id.color_picker_pen_tip;
}
