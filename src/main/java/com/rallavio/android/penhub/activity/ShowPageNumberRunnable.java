/*
 * Shows "page / total" in the info overlay and starts its fade-out.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

import com.rallavio.android.ui2.AnimationUtil;

final class ShowPageNumberRunnable implements Runnable {
    final BaseViewerActivity activity;
    private final int index;

    ShowPageNumberRunnable(final BaseViewerActivity activity, final int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void run() {
        activity.infoContainer.setVisibility(View.VISIBLE);
        // Adds one to the zero-based index: index 4 with pageTotal 10 shows "5 / 10".
        activity.infoText.setText(String.format("%d / %d", this.index + 1, activity.pageTotal));
        AnimationUtil.fadeOut(activity.infoContainer);
    }
}
