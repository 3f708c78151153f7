/*
 * Flips MyBox edit mode on each click, clears any selection, and updates the title and button bar
 * to match the new mode.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

/**
 * 마이박스 편집을 위한 토글 버튼 처리용 리스너입니다.
 */
final class MyBoxToggleClickListener implements View.OnClickListener {
    final MyBoxActivity activity;

    MyBoxToggleClickListener(MyBoxActivity a) {
        activity = a;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View view) {
        activity.editMode = !activity.editMode;
        // The selection is cleared both when entering and when leaving edit mode, so no old checks
        // carry over.
        activity.clearSelection();
        activity.updateTitle(activity.editMode);
        activity.setButtonBarVisible(activity.editMode);
    }
}
