/*
 * Fades out the viewer's info overlay, but only while it is visible.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

import com.rallavio.android.ui2.AnimationUtil;

final class HideOverlayRunnable implements Runnable {
    final BaseViewerActivity activity;

    HideOverlayRunnable(final BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // An invisible or gone container is left alone, so no fade animation runs on a hidden
        // view.
        if (activity.infoContainer.getVisibility() == View.VISIBLE) {
            AnimationUtil.fadeOut(activity.infoContainer);
        }
    }
}
