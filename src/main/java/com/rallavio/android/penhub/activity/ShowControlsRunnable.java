/*
 * Posted when the player pauses; it shows the viewer's spinner.
 */
package com.rallavio.android.penhub.activity;

final class ShowControlsRunnable implements Runnable {
    final PlayerStateListener owner;

    ShowControlsRunnable(final PlayerStateListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.showSpinner(true);
    }
}
