/*
 * Links seek bar use to playback: each progress change relabels the time, touching the bar pauses
 * and posts SeekStartRunnable, and releasing it posts SeekCommitRunnable with the final progress.
 */
package com.rallavio.android.penhub.activity;

import android.widget.SeekBar;

import com.rallavio.android.penhub.ui.PlayState;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final BaseViewerActivity activity;

    SeekBarChangeListener(final BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(@SuppressWarnings("unused") final SeekBar seekBar, final int progress, @SuppressWarnings("unused") final boolean fromUser) {

        // Every callback here does nothing while the player is stopped, and each reads the player
        // without a null check, so one must exist.
        if (PlayState.Stop != this.activity.player.getState()) {
            // Progress set from code also lands here, since fromUser is not checked.
            this.activity.postRunnable(new SeekTimeLabelRunnable(this, progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(@SuppressWarnings("unused") final SeekBar seekBar) {

        if (PlayState.Stop != this.activity.player.getState()) {
            this.activity.player.pause(true);
            this.activity.postRunnable(new SeekStartRunnable(this));
        }
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {

        if (PlayState.Stop != this.activity.player.getState()) {
            // The final progress is read at release and playback seeks to it.
            final int progress = seekBar.getProgress();
            this.activity.postRunnable(new SeekCommitRunnable(this, progress));
        }
    }
}
