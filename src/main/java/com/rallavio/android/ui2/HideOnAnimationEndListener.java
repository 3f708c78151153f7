/*
 * Animation listener that sets its view to GONE when the animation ends. A view faded out by
 * AnimationUtil.fadeOut therefore stays hidden and frees its layout space. Start and repeat events
 * are ignored.
 */
package com.rallavio.android.ui2;

import android.view.View;
import android.view.animation.Animation;

/**
 * AnimationListener to hide view on animation end.
 */
final class HideOnAnimationEndListener implements Animation.AnimationListener {

    private final View view;

    HideOnAnimationEndListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.view.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationStart(Animation animation) {}

    @Override
    public final void onAnimationRepeat(Animation animation) {}
}
