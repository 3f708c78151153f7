package com.rallavio.android.penhub.activity;

import android.view.View;

/**
 * 버튼 처리를 위한 리스너입니다.
 */
final class MyBoxFirstClickListener implements View.OnClickListener {
    final MyBoxActivity activity;

    MyBoxFirstClickListener(MyBoxActivity a) {
        activity = a;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View view) {
        // Only opens the delete confirmation; the click itself changes nothing.
        activity.confirmDelete();
    }
}
