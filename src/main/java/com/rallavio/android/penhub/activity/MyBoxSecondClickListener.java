package com.rallavio.android.penhub.activity;

import android.view.View;

/**
 * 버튼 처리를 위한 리스너입니다.
 */
final class MyBoxSecondClickListener implements View.OnClickListener {
    final MyBoxActivity activity;

    MyBoxSecondClickListener(MyBoxActivity a) {
        activity = a;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View view) {
        // Only opens the rename dialog; the click itself changes nothing.
        activity.showRenameDialog();
    }
}
