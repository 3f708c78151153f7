/*
 * Sets the viewer's play button to the pause drawable; posted after a pinch start resumes
 * system-paused playback.
 */
package com.rallavio.android.penhub.activity;

import com.rallavio.android.R;

final class ShowPauseIconAfterSwipeRunnable implements Runnable {
    final PlayerGestureListener owner;

    ShowPauseIconAfterSwipeRunnable(final PlayerGestureListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.activity.playButton.setBackgroundResource(R.drawable.ic_media_pause);
    }
}
