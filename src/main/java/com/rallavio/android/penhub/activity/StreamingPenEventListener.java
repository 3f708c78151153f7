/*
 * Receives the pen's streamed events and drives the streaming viewer's state, all of which lives
 * on the activity. onSync and onRecord make sure a notebook exists. onRecord sends each point to
 * calibration, marks a pending clear, or passes it to the page controller and stroke manager.
 * onEnd finishes what the stroke's points started: it advances calibration, asks to clear, or
 * closes the stroke. pendingValue carries a clear code from a stroke's points to its end.
 */
package com.rallavio.android.penhub.activity;

import android.content.Intent;
import android.util.Log;

import com.rallavio.android.penhub.CrashReporter;
import com.rallavio.android.penhub.penlinker.PenlinkerHandler;
import com.rallavio.android.penhub.overlay.DrawState;
import com.minobex.stream.metrics.RecordSink;
import com.minobex.util.ErrorReporter;

final class StreamingPenEventListener implements RecordSink {
    final StreamingViewerActivity activity;

    /**
     * Holds the clear code seen by the latest onRecord call for onEnd to read; zero means none.
     */
    private long pendingValue = 0;

    StreamingPenEventListener(StreamingViewerActivity stream) {
        this.activity = stream;
    }

    /**
     * Despite the name, this is the pen's disconnect: the session is saved and the viewer closed,
     * then a broadcast is sent.
     */
    @Override
    public int getTotal() {
        // Saves and closes first, passing the activity's paused flag, then broadcasts an intent
        // carrying DotNote.MsgId 18.
        StreamingViewerActivity.requestSaveAndClose(this.activity, false, this.activity.paused);

        final Intent intent = new Intent("com.rallavio.android.StreamPenActivity");
        intent.putExtra("DotNote.MsgId", 18);
        this.activity.sendBroadcast(intent);

        return 0;
    }

    @Override
    public int getCount() {
        // Only records a trace; no other state changes on this event.
        ErrorReporter.trace();

        return 0;
    }

    @Override
    public int onSync(long deviceTime) {
        // The first sync fetches or creates the notebook keyed by the device time and pen address;
        // later syncs leave it unchanged.
        if (this.activity.notebook == null) {
            this.activity.notebook = this.activity.penHubManager.getOrCreateNotebook(deviceTime, this.activity.deviceAddress2);
        }
        return 0;
    }

    @Override
    public int onRecord(long timeRead, long pressure, short x, short y, byte bLast) {
        try {
            // If no sync came first, the stream's session id is used as the notebook key instead.
            if (this.activity.notebook == null) {
                long vBeginTime = this.activity.streamManager.getSessionId();
                this.activity.notebook = this.activity.penHubManager.getOrCreateNotebook(vBeginTime, this.activity.deviceAddress2);
            }

            // For pen type 1, before recording starts, maxPressure is seeded from subtractPressure
            // while it is still zero.
            if (this.activity.penType == 1 && this.activity.maxPressure == 0 && !this.activity.recordingStarted) {
                this.activity.maxPressure = this.activity.subtractPressure;
            }


            // With progress on, bLast widens the min and max range, and the current maximum is
            // posted to the calibration dialog. Example: max 40, min 10, bLast 55 gives max 55,
            // min 10, progress 55.
            if (this.activity.progressEnabled) {
                if (this.activity.maxPressure < bLast) {
                    this.activity.maxPressure = bLast;
                }

                if (this.activity.minPressure > bLast) {
                    this.activity.minPressure = bLast;
                }

                int progress = this.activity.maxPressure;
                this.activity.pageHandler.post(new StreamingProgressUpdateTask(this, progress));
            }

            // Cleared on every point, so onEnd sees a clear code only if the stroke's last point
            // carried one.
            this.pendingValue = 0;
            // Calibration codes are checked before clear codes. Such points go to calibration only
            // while calibrating; otherwise they are drawn like ordinary points.
            if (StreamingViewerActivity.isCalibrationCode(pressure)) {
                // Only the first calibration-coded point gets past this check. Either setup
                // succeeds and sets mapperReady, or it fails and starts calibrating, and both keep
                // later points out.
                if (!this.activity.mapperReady && !this.activity.calibrating) {
                    if (this.activity.calibrationHelper == null) {
                        this.activity.calibrationHelper = new CalibrationController(StreamingPenEventListener.this.activity, StreamingPenEventListener.this.activity, pressure);
                    }

                    // The lazily built helper is reused, so its document id is set from the
                    // current code before setup.
                    this.activity.calibrationHelper.setDocumentId(pressure);
                    this.activity.mapperReady = this.activity.calibrationHelper.setupCoordinateMapper();

                    // A failed mapper setup starts calibration: the overlay state is reset to NONE
                    // and the switch to the calibration view is posted to uiHandler.
                    if (!this.activity.mapperReady) {
                        Log.i("StreamingViewerActivity", "[601_CAL] calibration started!!!!!");
                        this.activity.calibrating = true;
                        // clear the overlay drawing state and show the calibration view
                        CalibrationController controller = this.activity.calibrationHelper;
                        controller.calibrationState = DrawState.NONE;
                        controller.activity.calView.setDrawState(controller.calibrationState);
                        this.activity.uiHandler.post(new StreamingCalibrationDoneTask(this));
                    }
                }

                // While calibrating, points are neither drawn nor added to the stroke manager.
                if (this.activity.calibrating) {
                    // while calibrating, only the latest position is kept
                    CalibrationController controller = this.activity.calibrationHelper;
                    controller.activity.calX = x;
                    controller.activity.calY = y;
                } else {
                    // Once the mapper is ready, calibration-coded points are drawn and stored like
                    // any other point.
                    this.activity.pageController.onStrokePoint(timeRead, pressure, x, y, bLast);
                    this.activity.pageStrokeManager.addPoint(timeRead, pressure, x, y, bLast);
                }
            } else if (StreamingViewerActivity.isClearCode(pressure)) {
                // A clear code is only remembered here; the clear itself waits for onEnd.
                this.pendingValue = pressure;
            } else {
                this.activity.pageController.onStrokePoint(timeRead, pressure, x, y, bLast);
                this.activity.pageStrokeManager.addPoint(timeRead, pressure, x, y, bLast);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.writeStacktrace(e);
        }
        return 0;
    }

    @Override
    public int onEnd() {
        try {
            // Calibration comes first: a stroke end during calibration advances it, and any
            // pending clear is ignored.
            if (this.activity.calibrating) {
                this.activity.calibrationHelper.advanceStep();
            } else if (StreamingViewerActivity.isClearCode(pendingValue)) {
                // The clear dialog is offered only while the stroke view exists.
                if (this.activity.penStrokeView != null) {
                    this.activity.uiHandler.post(new StreamingClearConfirmTask(this));
                }
            } else {
                // An ordinary stroke end resets PenlinkerHandler, finishes the stroke on the page
                // and starts a new one in the stroke manager.
                PenlinkerHandler.resetHandling();
                this.activity.pageController.finishStroke();
                this.activity.pageStrokeManager.startNewStroke();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.writeStacktrace(e);
        }
        return 0;
    }

    @Override
    public int onFlush() {
        return 0;
    }
}
