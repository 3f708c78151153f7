/*
 * Lets the user pick a Bluetooth pen from paired devices or from a fresh scan. onCreate registers
 * three discovery receivers, fills the paired list from the adapter's bonded set, and starts
 * discovery through showDeviceList. showDeviceList first asks to enable Bluetooth when it is off
 * and resumes from onActivityResult. Both lists share one click listener; selectDevice posts code
 * 117 with the device address only for devices matching the expected class and name. onDestroy
 * cancels a running scan when finishing and always unregisters the receivers.
 */
package com.rallavio.android.penhub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallavio.android.R;

import java.util.ArrayList;

public class DeviceScanActivity extends BaseActivity {
	/**
	 * Read from the launching intent's "controller" extra; 0 when absent.
	 */
	private int controller = 0;
	private TextView	titleView	= null	;
	private Button		leftButton	= null	;

	LinearLayout	waitLayout	;
	TextView		waitLabel	;
	private TextView pairedDeviceLabel;
	private ListView pairedDeviceList;
	ListView foundDeviceList;
	Button			scanButton	;

	BluetoothAdapter bluetoothAdapter;
	/**
	 * The same list instance backs the found-device adapter, so entries added to it appear in
	 * foundDeviceList once that adapter is notified.
	 */
	ArrayList<BluetoothDevice> foundDevices;

	private AdapterView.OnItemClickListener itemClickListener = new DeviceItemClickListener(this);

	// Only devices with the pen's bluetooth class and model name are accepted.
	static void selectDevice(DeviceScanActivity activity, BluetoothDevice device) {
		// A null class or null name rejects the device; the class string must equal "2500" exactly
		// and the name must contain "601". E.g. a device named "X601" with that class posts 117
		// with its address, while one with a null name gets the invalid-device message.
		if (device.getBluetoothClass() != null && device.getBluetoothClass().toString().compareTo("2500") == 0
				&& device.getName() != null && device.getName().contains("601")) {
			activity.postMessage(117, device.getAddress());
		}
		else {
			activity.showDelayedMessage(activity.getString(R.string.MSG_ERROR_INVALID_DEVICE), 1);
		}
	}
    
    final void showDeviceList() {
		// With Bluetooth off, request code 1 asks the user to enable it and onActivityResult
		// re-enters this method on RESULT_OK; a refusal leaves no scan running.
		if (!this.bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 1);
		}
		else {
			// A running discovery is cancelled first so startDiscovery begins a fresh scan.
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
			bluetoothAdapter.startDiscovery();
		}
	}
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case 1 :
				if (Activity.RESULT_OK == resultCode) {
					showDeviceList();
				}
				break;
		}
	}


	private BroadcastReceiver discoveryStartedReceiver = new DiscoveryStartReceiver(this);

	private BroadcastReceiver discoveryFinishedReceiver = new DiscoveryFinishReceiver(this);

	
	private BroadcastReceiver deviceFoundReceiver = new DeviceFoundReceiver(this);

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicelist);
		Log.d("ADP601", "@@@@ DevcieScanActivity Entered >>>");
		titleView		=	(TextView)findViewById(R.id.tb_title)			;
		titleView.setText(R.string.TITLE_SCANDEVICE);
		leftButton = (Button) findViewById(R.id.btn_title_left);
		leftButton.setText(R.string.MSG_BTN_PRE);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new ScanFinishClickListener(this));
		final Intent callIntent = getIntent();
		controller = callIntent.getIntExtra("controller", 0);

		
		pairedDeviceLabel	= (TextView)	findViewById(R.id.PairedDeviceLabel);
		pairedDeviceList	= (ListView)	findViewById(R.id.PairedDeviceList)	;
		foundDeviceList		= (ListView)	findViewById(R.id.FoundDeviceList)	;
		
		waitLayout			= (LinearLayout)findViewById(R.id.WaitLayoutGroup);
		waitLabel			= (TextView)	findViewById(R.id.WaitLabelText)	;
		
		scanButton			= (Button)		findViewById(R.id.ScanButton)		;
		// Receivers are registered before the adapter check, so they exist even without Bluetooth;
		// onDestroy unregisters them unconditionally and relies on this.
		registerReceiver(discoveryStartedReceiver			, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		registerReceiver(discoveryFinishedReceiver			, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		registerReceiver(deviceFoundReceiver				, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter only an alert is shown: neither list gets an adapter and the scan
		// button gets no listener.
		if (null == bluetoothAdapter) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog bluetoothNotFound = builder.create();
			bluetoothNotFound.setMessage("No bluetooth device found");
			bluetoothNotFound.show();
			
		}
		else {
			// The bonded set is copied into a list for the adapter; when it is empty, the paired
			// label and list are hidden.
			ArrayList<BluetoothDevice> pairedDevices = new ArrayList<BluetoothDevice>(bluetoothAdapter.getBondedDevices());
			pairedDeviceList.setAdapter(new DeviceListAdapter(DeviceScanActivity.this, this, pairedDevices));

			if(0 == pairedDevices.size()) {
				pairedDeviceLabel.setVisibility(View.GONE);
				pairedDeviceList.setVisibility(View.GONE);
			}
			foundDevices = new ArrayList<BluetoothDevice>();
			foundDeviceList.setAdapter(new DeviceListAdapter(DeviceScanActivity.this, this, foundDevices));
			pairedDeviceList.setOnItemClickListener(itemClickListener);
			foundDeviceList.setOnItemClickListener(itemClickListener);
			this.scanButton.setOnClickListener(new RescanClickListener(this));
			showDeviceList();
			Log.d("ADP601", "@@@@ DevcieScanActivity Leaved <<<");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discovery is cancelled only when the activity is really finishing, so a scan keeps
		// running across a recreation of the activity.
		if(this.isFinishing()) {
			if (null != bluetoothAdapter && bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}			
		}
		unregisterReceiver(discoveryStartedReceiver);
		unregisterReceiver(discoveryFinishedReceiver);
		unregisterReceiver(deviceFoundReceiver);
	}
}
