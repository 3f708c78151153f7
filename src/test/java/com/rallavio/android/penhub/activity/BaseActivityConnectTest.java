/*
 * Starts BaseActivity with services bound and checks two dialogs. requestConnect must show the
 * Jelly Bean warning. Message 116, with Bluetooth on, must show a device list whose last row is
 * the pen just stored with PenInfoAdaptor.
 */
package com.rallavio.android.penhub.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.ListAdapter;

import com.rallavio.android.AppHost;
import com.rallavio.android.R;
import com.rallavio.android.penhub.data.Notebook;
import com.rallavio.android.penhub.data.TextPair;
import com.rallavio.android.penhub.database.PenInfoAdaptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * BaseActivity's part: the menu's connect and the device list.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityConnectTest {

	@Before
	public void bindService() {
		AppHost.bindServices(RuntimeEnvironment.getApplication());
	}

	@Test
	public void requestConnectShowsJellyBeanWarning() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		activity.requestConnect();
		// Runs the main looper so the posted dialog is shown before the latest one is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.MSG_WARNING_JELLY_BEAN),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void deviceListListsRegisteredPen() {
		Application app = RuntimeEnvironment.getApplication();
		Notebook pen = new Notebook();
		// The list row shows folderName as first and path as second.
		pen.folderName = "ADP601-0002";
		pen.timestamp = 1002L;
		pen.path = "00:11:22:33:44:66";
		new PenInfoAdaptor(app).insertPenInfo(pen);
		// Makes the shadow Bluetooth adapter report enabled before the activity starts.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		activity.postMessage(116);
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getAdapter();
		// Takes the last row, since rows stored by earlier tests in this runner may come first.
		TextPair listed = (TextPair) list.getItem(list.getCount() - 1);
		assertEquals("ADP601-0002", listed.first);
		assertEquals("00:11:22:33:44:66", listed.second);
	}
}
