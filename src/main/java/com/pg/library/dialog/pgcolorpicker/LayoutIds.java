/*
 * Holds the layout resource id that the dialog inflates as its content.
 */
package com.pg.library.dialog.pgcolorpicker;

public final class LayoutIds {
	public static final int dialogLayout;

	static {
		dialogLayout = 0x7f030000;
	}
}
