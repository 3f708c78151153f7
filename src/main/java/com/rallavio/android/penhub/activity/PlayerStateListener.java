/*
 * Drawing callback that relays player lifecycle events to the viewer: init tries to resume and
 * hides the spinner, pause shows the spinner, resize posts message code 3, destroy calls
 * onPrepare, and resume does nothing.
 */
package com.rallavio.android.penhub.activity;

import com.rallavio.android.penhub.ui.DrawingCallback;

final class PlayerStateListener implements DrawingCallback {
    final BaseViewerActivity activity;

    PlayerStateListener(final BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInit() {
        activity.postRunnable(new PlayIfActiveRunnable(this));
    }

    @Override
    public void onResize(@SuppressWarnings("unused") final int i, @SuppressWarnings("unused") final int j) {
        activity.postMessage(3);
    }

    @Override
    public void onPause() {
        activity.postRunnable(new ShowControlsRunnable(this));
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        activity.onPrepare();
    }
}
