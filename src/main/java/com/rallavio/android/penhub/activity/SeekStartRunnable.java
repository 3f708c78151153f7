/*
 * Posted when a seek-bar drag begins; its only step is the viewer's play method.
 */
package com.rallavio.android.penhub.activity;

final class SeekStartRunnable implements Runnable {

    final SeekBarChangeListener owner;

    SeekStartRunnable(final SeekBarChangeListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.activity.play();
    }
}
