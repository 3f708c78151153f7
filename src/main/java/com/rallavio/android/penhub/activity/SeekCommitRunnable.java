package com.rallavio.android.penhub.activity;

/**
 * Seeks playback to the seek bar progress (milliseconds) captured when the touch ended.
 */
final class SeekCommitRunnable implements Runnable {
    final SeekBarChangeListener owner;
    private final int progress;

    SeekCommitRunnable(final SeekBarChangeListener owner, final int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public final void run() {
        this.owner.activity.playAt(this.progress);
    }
}
