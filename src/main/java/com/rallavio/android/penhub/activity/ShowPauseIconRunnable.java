/*
 * Sets the play button to the pause drawable once a resize has resumed playback, reaching the
 * viewer through two owner links.
 */
package com.rallavio.android.penhub.activity;

import com.rallavio.android.R;

final class ShowPauseIconRunnable implements Runnable {
    final ResumePlaybackRunnable owner;

    ShowPauseIconRunnable(final ResumePlaybackRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.owner.activity.playButton.setBackgroundResource(R.drawable.ic_media_pause);

    }
}
