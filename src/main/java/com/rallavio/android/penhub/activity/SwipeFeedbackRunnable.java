/*
 * Shades the page icons from a horizontal swipe speed: positive speeds light the next icon and
 * target DPAD_RIGHT, others light the previous icon and target DPAD_LEFT, with the opposite icon
 * held at 50.
 */
package com.rallavio.android.penhub.activity;

import android.util.Log;
import android.view.KeyEvent;

final class SwipeFeedbackRunnable implements Runnable {
    final PlayerGestureListener owner;
    private final float velocityX;

    SwipeFeedbackRunnable(final PlayerGestureListener owner, final float velocityX) {
        this.owner = owner;
        this.velocityX = velocityX;
    }

    @Override
    public final void run() {
        final float v_velocityX = 100 * velocityX;
        // Speed is scaled by 100; at 200 or more alpha is 255, otherwise |v|/40*256, which can
        // pass 255: velocityX 0.5 gives 320, capped later by Math.min.
        int alpha = Math.abs(v_velocityX) >= 200 ? 255 : (int) Math.abs(v_velocityX / 40 * 256);
        Log.d("BaseViewerActivity", "[onChangeVelocity] alpha : " + alpha + " v_velocityX : " + v_velocityX);
        // viewMode holds the page key to send once the swipe ends; a full swipe arms it, a weak one clears it
        if (velocityX > 0) {
            this.owner.activity.prevIcon.setAlpha(50);
            if (255 == alpha) {
                this.owner.activity.viewMode = KeyEvent.KEYCODE_DPAD_RIGHT;
            } else if (KeyEvent.KEYCODE_DPAD_RIGHT == this.owner.activity.viewMode && alpha > 75) {
                alpha = 255;
            } else if (KeyEvent.KEYCODE_DPAD_RIGHT == this.owner.activity.viewMode && alpha <= 75) {
                this.owner.activity.viewMode = 0;
            } else if (alpha < 50) {
                this.owner.activity.viewMode = 0;
                alpha = 50;
            }
            this.owner.activity.nextIcon.setAlpha(Math.min(alpha, 255));
        } else {
            if (255 == alpha) {
                this.owner.activity.viewMode = KeyEvent.KEYCODE_DPAD_LEFT;
            } else if (KeyEvent.KEYCODE_DPAD_LEFT == this.owner.activity.viewMode && alpha > 75) {
                alpha = 255;
            } else if (KeyEvent.KEYCODE_DPAD_LEFT == this.owner.activity.viewMode && alpha <= 75) {
                this.owner.activity.viewMode = 0;
            } else if (alpha < 50) {
                this.owner.activity.viewMode = 0;
                alpha = 50;
            }
            this.owner.activity.prevIcon.setAlpha(Math.min(alpha, 255));
            this.owner.activity.nextIcon.setAlpha(50);
        }
    }
}
