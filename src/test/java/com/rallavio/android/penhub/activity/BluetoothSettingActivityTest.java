package com.rallavio.android.penhub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.rallavio.android.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 9: registering a pen by address; the MAC field formats with colons and refuses other characters.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSettingActivityTest {

	@Test
	public void macFieldRefusesABadCharacter() {
		AppHost.bindServices(RuntimeEnvironment.getApplication());
		BluetoothSettingActivity activity = Robolectric.buildActivity(BluetoothSettingActivity.class).setup().get();
		assertFalse(activity.isFinishing());
		for (char c : "001122AABBCC".toCharArray()) {
			activity.addressEdit.append(String.valueOf(c));
		}
		assertEquals("00:11:22:AA:BB:CC", activity.addressEdit.getText().toString());
		activity.addressEdit.setText("00:1");
		activity.addressEdit.append("G");
		activity.addressEdit.append("a");
		assertEquals("00:1", activity.addressEdit.getText().toString());
	}
}
