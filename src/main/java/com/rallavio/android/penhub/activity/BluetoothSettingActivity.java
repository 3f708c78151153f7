/*
 * Lets the user type a pen's Bluetooth hardware address and pair with it. initViews limits the
 * field through a MAC-address filter, a 17-character cap and a text watcher, wires the OK and
 * cancel buttons, and registers a receiver for bond-state, ACL-connected and class-changed
 * broadcasts. onResume registers that receiver again and onPause removes it.
 * pairWithEnteredAddress rejects invalid or already bonded addresses and otherwise starts bonding.
 */
package com.rallavio.android.penhub.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.rallavio.android.R;
import com.rallavio.android.ui2.DialogUtils;

import java.util.Iterator;
import java.util.Set;

public class BluetoothSettingActivity extends BaseActivity {
    String pendingAddress;

    BluetoothAdapter bluetoothAdapter = null;
    Button okButton = null;
    EditText addressEdit = null;

    /**
     * One receiver instance serves all registrations in initViews, onResume and onPause, so
     * unregisterReceiver always targets the same object.
     */
    private final BroadcastReceiver bondReceiver = new BluetoothBondReceiver(this);

    /**
     * Validates and pairs the entered address. OK is disabled at the start to block repeat presses
     * and re-enabled on each failure path: an invalid address, an address already among the bonded
     * devices, or an exception from the reflective calls. When no error occurs the button stays
     * disabled.
     */
    static void pairWithEnteredAddress(BluetoothSettingActivity activity) {
        if (activity.addressEdit != null) {
            activity.okButton.setEnabled(false);
            String address = activity.addressEdit.getText().toString();
            // checkBluetoothAddress accepts only upper-case hex pairs separated by colons, e.g.
            // 00:11:22:AA:BB:CC.
            if (address != null && !address.equals("") && BluetoothAdapter.checkBluetoothAddress(address)) {
                Set<BluetoothDevice> bondedDevices = activity.bluetoothAdapter.getBondedDevices();
                // A match among the bonded devices shows an error and stops, so an already paired
                // pen is not bonded again.
                if (bondedDevices.size() > 0) {
                    Iterator<BluetoothDevice> iterator = bondedDevices.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getAddress().equals(address)) {
                            DialogUtils.showMessageRes(activity,
                                    R.string.MSG_ERROR_BLUETOOTH_ALREADY_ADDED_PEN, null);
                            activity.okButton.setEnabled(true);
                            return;
                        }
                    }
                }
                BluetoothDevice remoteDevice = activity.bluetoothAdapter.getRemoteDevice(address);
                try {
                    // Bonding and the RFCOMM socket are reached by reflection.
                    if (!(Boolean) remoteDevice.getClass().getMethod("createBond").invoke(remoteDevice)) {
                        // Only when createBond reports false is an RFCOMM socket on channel 22
                        // opened and connected once; finally closes it even if connect throws.
                        BluetoothSocket socket = (BluetoothSocket) remoteDevice.getClass()
                                .getMethod("createRfcommSocket", int.class).invoke(remoteDevice, 22);
                        try {
                            socket.connect();
                        } finally {
                            socket.close();
                        }
                    }
                } catch (Exception e) {
                    // Any failure from reflection, bonding or the socket is not reported beyond
                    // re-enabling OK, so the user can try again.
                    activity.okButton.setEnabled(true);
                }
            } else {
                DialogUtils.showMessageRes(activity, R.string.MSG_ERROR_BLUETOOTH_ADDRESS_NOT_VALID, null);
                activity.okButton.setEnabled(true);
            }
        }
    }

    // Lets the listener classes reach the default back handling.
    void performBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected final void initViews() {
        super.initViews();
        setTitleText(getString(R.string.PREFERENCE_CATEGORY_02_02));
        setTitleButton(ViewTitleSide.TitleLeft, getString(R.string.MSG_BTN_PRE), 0, new SettingsCloseListener(this));

        InputFilter macFilter = new MacAddressInputFilter(this);
        TextWatcher macWatcher = new MacAddressTextWatcher(this);
        addressEdit = (EditText) findViewById(R.id.bdaddress);
        // Seventeen characters fit six two-digit hex groups joined by five colons.
        addressEdit.setFilters(new InputFilter[]{macFilter, new InputFilter.LengthFilter(17)});
        addressEdit.addTextChangedListener(macWatcher);
        addressEdit.requestFocus();
        okButton = (Button) findViewById(R.id.button_pensetting_ok);
        okButton.setOnClickListener(new FirstActionClickListener(this));
        findViewById(R.id.button_pensetting_cancel).setOnClickListener(new SecondActionClickListener(this));

        runInThread(new ShowKeyboardTask(this));

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
        registerReceiver(this.bondReceiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 finishes this screen whether the result is OK or cancelled; other request
        // codes and results are ignored.
        if (1 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                finish();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peninfo);
        initViews();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // An adapter that is off is asked to turn on; requestBluetoothEnable is also false with the
        // adapter on, so only with no adapter the message is shown and the activity finishes.
        if (!requestBluetoothEnable() && null == bluetoothAdapter) {
            DialogUtils.showDialog(this, "블루투스 어댑터가 필요합니다.");
            finish();
        }
    }

    @Override
    protected void onPause() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // it is caught and logged so pausing continues.
        try {
            unregisterReceiver(bondReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The bond receiver is registered again each time the activity resumes, after onPause
        // removed it.
        // A registration left from initViews is removed first so the receiver is held only once.
        try {
            unregisterReceiver(bondReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered yet.
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
        registerReceiver(bondReceiver, filter);
        super.onResume();
    }
}
