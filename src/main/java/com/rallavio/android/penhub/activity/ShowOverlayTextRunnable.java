/*
 * Puts text in the viewer's info overlay, making the overlay visible first if needed.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

import com.rallavio.android.ui2.AnimationUtil;

final class ShowOverlayTextRunnable implements Runnable {
    final BaseViewerActivity activity;
    private final String text;
    private final boolean visible;

    ShowOverlayTextRunnable(final BaseViewerActivity activity, final String text, final boolean visible) {
        this.activity = activity;
        this.text = text;
        this.visible = visible;
    }

    @Override
    public final void run() {
        if (activity.infoContainer.getVisibility() != View.VISIBLE) {
            activity.infoContainer.setVisibility(View.VISIBLE);
        }
        activity.infoText.setText(this.text);
        // A true flag starts a fade-out right after the text is set; false leaves the overlay on
        // screen.
        if (this.visible) {
            AnimationUtil.fadeOut(activity.infoContainer);
        }
    }
}
