/*
 * Play/pause button handler that picks a viewer action from the player's current state.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

import com.rallavio.android.penhub.ui.PlayState;

final class PlayPauseClickListener implements View.OnClickListener {
    final BaseViewerActivity activity;

    PlayPauseClickListener(final BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        if (activity.player != null) {
            final PlayState state = activity.player.getState();
            // A Play state calls play() and a PauseByUser state calls pause(); any other state, or
            // no player at all, leaves playback untouched.
            switch (state) {
                case Play:
                    this.activity.play();
                    break;
                case PauseByUser:
                    this.activity.pause();
                    break;
                default:
                    break;
            }
        }
    }
}
