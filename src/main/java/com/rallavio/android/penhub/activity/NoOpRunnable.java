/*
 * Runnable whose run does nothing; the gesture listener posts it just ahead of the swipe feedback
 * runnable.
 */
package com.rallavio.android.penhub.activity;

final class NoOpRunnable implements Runnable {
    final PlayerGestureListener owner;

    NoOpRunnable(final PlayerGestureListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // do nothing
    }
}
