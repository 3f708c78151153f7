/*
 * Public final class with no members or behavior.
 */
package com.pg.library.dialog.pgcolorpicker;

public final class ColorPickerPlaceholder
{
}
