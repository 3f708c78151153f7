/*
 * Pushes one playback position, in milliseconds, to the time label and seek bar, and stops
 * playback once it reaches the bar's maximum.
 */
package com.rallavio.android.penhub.activity;

final class PlaybackTimeUpdater implements Runnable {
    final BaseViewerCallback owner;
    private final long millis;

    PlaybackTimeUpdater(final BaseViewerCallback owner, final long millis) {
        this.owner = owner;
        this.millis = millis;
    }

    @Override
    public final void run() {
        // Example: 125000 ms shows "02:05"; minutes wrap at 60, so 62 minutes 5 seconds also shows
        // "02:05".
        owner.viewer.currentTimeText.setText(String.format("%02d:%02d", (int) (millis / 60000) % 60, (int) (millis / 1000) % 60));
        owner.viewer.seekBar.setProgress((int) (millis));
        if (owner.viewer.seekBar.getMax() <= millis) {
            owner.viewer.stopPlayback();
        }
    }
}
