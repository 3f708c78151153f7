/*
 * On a viewer resize, pauses playback if it was running, then runs ResumePlaybackRunnable behind a
 * spinner with the earlier state, so playback resumes only if it had been playing.
 */
package com.rallavio.android.penhub.activity;

import com.rallavio.android.penhub.ui.PlayState;
import com.rallavio.android.ui.ResizeListener;

final class PauseAndResumeListener implements ResizeListener {
    final BaseViewerActivity activity;
    PauseAndResumeListener(final BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResize() {
        final boolean wasPlaying = activity.player != null && PlayState.Play == activity.player.getState();
        if (this.activity.player != null && wasPlaying) {
            activity.player.pause(false);
        }
        activity.runWithSpinner(true, new ResumePlaybackRunnable(this, wasPlaying));
    }
}
