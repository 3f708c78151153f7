/*
 * Carries one progress value from onRecord and applies it to the calibration dialog when it runs.
 */
package com.rallavio.android.penhub.activity;

final class StreamingProgressUpdateTask implements Runnable {
    final StreamingPenEventListener listener;
    /**
     * Captured when the task is created, so later changes to maxPressure do not alter it.
     */
    private final int progress;

    StreamingProgressUpdateTask(StreamingPenEventListener listener, int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public final void run() {
        this.listener.activity.calibrationDialog.setProgress(this.progress);
    }
}
