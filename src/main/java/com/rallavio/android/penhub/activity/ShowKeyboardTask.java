/*
 * Timer task that asks the input method manager to show the soft keyboard for the settings
 * activity's address field, with no show flags.
 */
package com.rallavio.android.penhub.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class ShowKeyboardTask extends TimerTask {
    final BluetoothSettingActivity activity;

    ShowKeyboardTask(final BluetoothSettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.activity.addressEdit, 0);
    }
}
