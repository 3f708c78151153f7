/*
 * Drives BluetoothSettingActivity through its address field and OK button with a Robolectric
 * Bluetooth adapter that is switched on. Before each test, open() binds the app services, starts
 * the activity and types twelve hex digits one at a time. The field's formatting therefore sees
 * each keystroke. The tests then check the colon formatting, refused characters, backspace over a
 * colon, bonding on OK and the dialog shown once when a bond is reported.
 */
package com.rallavio.android.penhub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.rallavio.android.AppHost;
import com.rallavio.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Registering a pen by address; the MAC field formats with colons and refuses other characters,
 * OK bonds with the typed address.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSettingActivityTest {
	private BluetoothSettingActivity activity;

	@Before
	public void open() {
		AppHost.bindServices(RuntimeEnvironment.getApplication());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The adapter has to be enabled before setup; the assertFalse checks that the activity did
		// not close itself at start.
		activity = Robolectric.buildActivity(BluetoothSettingActivity.class).setup().get();
		assertFalse(activity.isFinishing());
		// Appending one character at a time lets the formatter insert colons as it goes, so
		// "001122AABBCC" becomes "00:11:22:AA:BB:CC", as the first test asserts.
		for (char c : "001122AABBCC".toCharArray()) {
			activity.addressEdit.append(String.valueOf(c));
		}
	}

	@Test
	public void macFieldRefusesABadCharacter() {
		assertEquals("00:11:22:AA:BB:CC", activity.addressEdit.getText().toString());
		activity.addressEdit.setText("00:1");
		// "G" is not hex and lowercase "a" is refused too, so both appends leave "00:1" unchanged.
		activity.addressEdit.append("G");
		activity.addressEdit.append("a");
		assertEquals("00:1", activity.addressEdit.getText().toString());
	}

	@Test
	public void okBondsWithTheTypedAddress() {
		BluetoothDevice pen = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC");
		// With setCreatedBond(true) the shadow's createBond succeeds, so the OK click leaves the
		// device BOND_BONDED.
		shadowOf(pen).setCreatedBond(true);
		activity.findViewById(R.id.button_pensetting_ok).performClick();
		assertEquals(BluetoothDevice.BOND_BONDED, pen.getBondState());
		// The bond receiver turns OK back on when the bond is reported.
		assertFalse(activity.okButton.isEnabled());
	}

	@Test
	public void backspaceOverAColonDeletesTheDigitBeforeIt() {
		// Deleting index 2 removes the first colon, and the digit before it goes too: the digits
		// 001122AABBCC lose one 0 and regroup as "01:12:2A:AB:BC:C".
		activity.addressEdit.getText().delete(2, 3);
		assertEquals("01:12:2A:AB:BC:C", activity.addressEdit.getText().toString());
	}

	@Test
	public void bondReportShowsTheSuccessMessageOnce() {
		BluetoothDevice pen = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC");
		shadowOf(pen).setName("ADP-601");
		shadowOf(pen).setBondState(BluetoothDevice.BOND_BONDED);
		// Counting the dialogs first means only the dialog added by this broadcast is measured,
		// whatever setup already showed.
		int shown = ShadowDialog.getShownDialogs().size();
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, pen));
		// The broadcast reaches the receiver only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}
}
