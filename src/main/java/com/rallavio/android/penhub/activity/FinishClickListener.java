/*
 * Closes the preferences activity when its view is clicked.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

/**
 * 설정 화면을 닫는 클릭 리스너입니다.
 */
final class FinishClickListener implements View.OnClickListener {
    final DOTnotePreferenceActivity activity;

    FinishClickListener(DOTnotePreferenceActivity a) {
        activity = a;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View view) {
        // finish() ends the activity, and the system returns to the previous screen in the back
        // stack.
        activity.finish();
    }
}
