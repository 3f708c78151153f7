/*
 * Runs after a resize's spinner work: shows the device list, then, only if playback was running
 * before the resize, resumes the player and restores the pause icon.
 */
package com.rallavio.android.penhub.activity;

final class ResumePlaybackRunnable implements Runnable {
    final PauseAndResumeListener owner;
    private final boolean wasPlaying;

    ResumePlaybackRunnable(final PauseAndResumeListener owner, final boolean wasPlaying) {
        this.owner = owner;
        this.wasPlaying = wasPlaying;
    }

    @Override
    public final void run() {
        this.owner.activity.showDeviceList();
        if (this.wasPlaying) {
            if (this.owner.activity.player != null) {
                this.owner.activity.player.resumePlayback();
            }
            this.owner.activity.postRunnable(new ShowPauseIconRunnable(this));
        }
    }
}
