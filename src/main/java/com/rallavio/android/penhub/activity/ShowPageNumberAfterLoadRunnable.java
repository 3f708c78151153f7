/*
 * Briefly shows the current page in the info overlay, then fades it out.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

import com.rallavio.android.ui2.AnimationUtil;

final class ShowPageNumberAfterLoadRunnable implements Runnable {
    final BaseViewerActivity activity;
    private final int index;

    ShowPageNumberAfterLoadRunnable(final BaseViewerActivity activity, final int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void run() {
        activity.infoContainer.setVisibility(View.VISIBLE);
        // The index is zero-based, so index 0 of 12 pages reads "1 / 12".
        activity.infoText.setText(String.format("%d / %d", this.index + 1, activity.pageTotal));
        AnimationUtil.fadeOut(activity.infoContainer);
    }
}
