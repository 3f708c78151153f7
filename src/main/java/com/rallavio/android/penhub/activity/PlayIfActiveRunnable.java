/*
 * Posted when drawing initialises: resumes the viewer if its player exists and reports itself
 * resumable, then always dismisses the spinner.
 */
package com.rallavio.android.penhub.activity;

final class PlayIfActiveRunnable implements Runnable {
    final PlayerStateListener owner;

    PlayIfActiveRunnable(final PlayerStateListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.activity.player != null && this.owner.activity.player.isResumable()) {
            this.owner.activity.resume();
        }
        this.owner.activity.dismissSpinner();
    }
}
