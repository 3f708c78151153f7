/*
 * Timer task that asks the input method manager to show the soft keyboard for the pen name field,
 * with no flags.
 */
package com.rallavio.android.penhub.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * Runs on a Timer thread.
 */
final class PenInfoShowKeyboardTask extends TimerTask {
    final PenInfoActivity activity;

    PenInfoShowKeyboardTask(PenInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.activity.penNameView, 0);
    }
}
