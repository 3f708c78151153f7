/*
 * Covers pen discovery in DeviceScanActivity and two manifest entries. One test resolves intents
 * through the PackageManager: the scan activity by class name, and the video activity by its
 * action, and checks that both are exported. The other tests enable the Robolectric Bluetooth
 * adapter, start the scan and send discovery broadcasts, idling 100 ms after each so the list
 * updates. Picking a row either sets BaseActivity.deviceAddress or shows the invalid-device toast.
 */
package com.rallavio.android.penhub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import com.rallavio.android.AppHost;
import com.rallavio.android.DOTnoteVideoActivity;
import com.rallavio.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

/**
 * A pen found by discovery is listed; picking it asks to connect to its address (message 117);
 * outside callers open the scan and the video screen through the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {

	@Test
	public void outsideCallersOpenTheScanAndTheVideo() throws Exception {
		PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
		Intent scan = new Intent().setClassName("com.rallavio.android", DeviceScanActivity.class.getName());
		// Resolving by explicit class name and checking exported shows that other apps can start
		// the scan screen.
		assertTrue(manager.resolveActivity(scan, 0).activityInfo.exported);
		// The custom action must resolve to DOTnoteVideoActivity, which also has to be exported.
		ResolveInfo video = manager.resolveActivity(new Intent("com.rallavio.android.VideoActivity"), 0);
		assertEquals(DOTnoteVideoActivity.class.getName(), video.activityInfo.name);
		assertTrue(video.activityInfo.exported);
	}

	@Test
	public void foundPenIsListedAndPicked() {
		AppHost.bindServices(RuntimeEnvironment.getApplication());
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
		BluetoothDevice pen = adapter.getRemoteDevice("00:11:22:33:60:01");
		shadowOf(pen).setName("ADP-601");
		// BluetoothClass has no public constructor, so the shadow device gets its class through
		// the int constructor called by reflection.
		shadowOf(pen).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, 0x2500)));
		// Discovery is reported as started before any device is found, as on a device.
		scan.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Devices come in one by one while the scan runs; each shows when it comes.
		for (BluetoothDevice device : new BluetoothDevice[] { adapter.getRemoteDevice("00:11:22:33:44:01"), pen }) {
			// The first device has neither name nor class, yet both devices appear, so the list
			// holds 2 children.
			scan.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		ListView found = (ListView) scan.findViewById(R.id.FoundDeviceList);
		assertEquals(2, found.getChildCount());
		// Position 1 is the named pen; picking it stores its address in
		// BaseActivity.deviceAddress.
		found.performItemClick(found.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:11:22:33:60:01", BaseActivity.deviceAddress);
	}

	@Test
	public void deviceWithoutNameOrClassIsRefused() {
		AppHost.bindServices(RuntimeEnvironment.getApplication());
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
		scan.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		// This device has no name or Bluetooth class set, so picking it shows
		// MSG_ERROR_INVALID_DEVICE as a toast instead.
		scan.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:44:01")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView found = (ListView) scan.findViewById(R.id.FoundDeviceList);
		found.performItemClick(found.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(scan.getString(R.string.MSG_ERROR_INVALID_DEVICE), ShadowToast.getTextOfLatestToast());
	}
}
