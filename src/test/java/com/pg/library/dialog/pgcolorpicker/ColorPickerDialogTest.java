/*
 * Opens ColorPickerDialog on a themed application context with blue preselected. It then clicks
 * preset cell 3 and OK, and checks that the listener received ColorDataAdapter.presetColors[3].
 */
package com.pg.library.dialog.pgcolorpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The colour picker inflates its layout (fixed id 0x7f030000) and reports the
 * colour picked to its listener on OK.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {
	/**
	 * Written only by the listener, so it shows what the dialog reported.
	 */
	private int picked;

	@Test
	public void reportsPickedPresetColour() {
		ColorPickerDialog picker = new ColorPickerDialog(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
				android.R.style.Theme_DeviceDefault), Color.BLUE, new ColorPickListener() {
			public void onColorChanged(int color) {
				picked = color;
			}
		});
		picker.show();
		// Runs the work queued on the main looper so the dialog and its grid exist before the
		// clicks.
		shadowOf(Looper.getMainLooper()).idle();

		int preset = ColorDataAdapter.presetColors[3];
		picker.presetGrid.getChildAt(3).performClick();
		picker.getDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper again so any posted callback reaches the listener before the
		// assert.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(preset, picked);
	}
}
