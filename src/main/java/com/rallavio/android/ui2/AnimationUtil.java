package com.rallavio.android.ui2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rallavio.android.R;

/**
 * The Class to show view animation.
 */
public final class AnimationUtil {

    /**
     * Fade out a view
     * 
     * @param view
     *            the View
     */
    public static void fadeOut(View view) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_out_v2);
        // When the fade ends, the listener sets the view to GONE, so it stays hidden instead of
        // reappearing.
        animation.setAnimationListener(new HideOnAnimationEndListener(view));
        view.startAnimation(animation);
    }
}
