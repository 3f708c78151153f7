/*
 * Seeks the viewer's player to a stored position; the player must be non-null when this runs.
 */
package com.rallavio.android.penhub.activity;

final class SeekToRunnable implements Runnable {
    final BaseViewerActivity activity;
    private final long position;

    SeekToRunnable(final BaseViewerActivity activity, final long position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        activity.player.seekTo(this.position);
    }
}
