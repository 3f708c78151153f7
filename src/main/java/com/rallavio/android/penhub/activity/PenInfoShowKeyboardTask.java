package com.rallavio.android.penhub.activity;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * Runs on a Timer thread. "input_method" is the value of Context.INPUT_METHOD_SERVICE.
 */
final class PenInfoShowKeyboardTask extends TimerTask {
    final PenInfoActivity activity;

    PenInfoShowKeyboardTask(PenInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((InputMethodManager) this.activity.getSystemService("input_method")).showSoftInput(this.activity.penNameView, 0);
    }
}
