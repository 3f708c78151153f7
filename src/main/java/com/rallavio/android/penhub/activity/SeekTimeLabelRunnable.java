/*
 * Shows a seek position given in milliseconds as mm:ss on the time label while the bar moves.
 */
package com.rallavio.android.penhub.activity;

final class SeekTimeLabelRunnable implements Runnable {
    final SeekBarChangeListener owner;
    private final int position;

    SeekTimeLabelRunnable(final SeekBarChangeListener owner, final int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void run() {
        // Example: 59999 gives "00:59"; minutes past 60 wrap back to "00".
        this.owner.activity.currentTimeText.setText(String.format("%02d:%02d", this.position / 60000 % 60, this.position / 1000 % 60));
    }
}
