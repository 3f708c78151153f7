/*
 * Shuts the outbox viewer down in order: stop the pen hub service, release the adapter, run
 * onPrepare, then finish.
 */
package com.rallavio.android.penhub.activity;

final class OutBoxViewerCloseTask implements Runnable {
    final OutBoxViewerActivity activity;

    OutBoxViewerCloseTask(OutBoxViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.stopPenHubService();
        // The null check lets the close go ahead even when no adapter was set.
        if (this.activity.adapter != null) {
            this.activity.adapter.release();
        }

        this.activity.onPrepare();
        this.activity.finish();
    }
}
