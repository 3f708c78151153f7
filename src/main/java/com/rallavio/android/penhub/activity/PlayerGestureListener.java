/*
 * Turns canvas gestures in the viewer into stroke-view and playback actions. Dragging or scaling
 * while playing disables the stream receiver, and ending a drag or starting a pinch resumes a
 * system-paused player and restores the pause icon. Fast horizontal drags set a page key in
 * viewMode through SwipeFeedbackRunnable, which recycleVelocityTracker sends and clears.
 */
package com.rallavio.android.penhub.activity;

import android.util.Log;
import android.view.MotionEvent;

import com.rallavio.android.penhub.ui.PlayState;
import com.rallavio.android.ui.CanvasController;

final class PlayerGestureListener implements CanvasController {

    final BaseViewerActivity activity;

    PlayerGestureListener(final BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTouch(final MotionEvent e) {
        // Tapping a stroke replays from the position findStrokeAt returns for it.
        final long position = this.activity.strokeView.findStrokeAt(e);
        // -1 means no stroke at the touched point
        if (-1L != position) {
            activity.playFrom(position);
        }
    }

    @Override
    public void onDrag(final float dx, final float dy) {
        if (this.activity.player != null) {
            final PlayState state = this.activity.player.getState();
            if (PlayState.Play == state) {
                // Done only while playing; the pan itself happens in every state.
                this.activity.setStreamReceiverEnabled(false);
            }
        }
        this.activity.strokeView.onDrag(dx, dy);
    }

    @Override
    public void onDragStart(final float velocityX, final float velocityY) {
        Log.d("BaseViewerActivity", "[onChangeVelocity] velocityX : " + velocityX + " velocityY : " + velocityY);
        // Only drags more horizontal than vertical give swipe feedback: velocities (3, 1) do, (1,
        // 3) do not.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            this.activity.postRunnable(new NoOpRunnable(this));
            this.activity.postRunnable(new SwipeFeedbackRunnable(this, velocityX));
        }
    }

    @Override
    public void onDragEnd() {
        this.activity.strokeView.onDragEnd();
        // A PauseBySystem state is resumed when the drag ends, and the button is switched back to
        // the pause icon.
        if (this.activity.player != null && PlayState.PauseBySystem == this.activity.player.getState()) {
            this.activity.player.resumePlayback();
            this.activity.postRunnable(new ShowPauseIconAfterTouchRunnable(this));
        }
    }

    @Override
    public void onScale(final float toX, final float toY, final float scale) {
        if (this.activity.player != null) {
            final PlayState state = this.activity.player.getState();
            if (PlayState.Play == state) {
                this.activity.setStreamReceiverEnabled(false);
            }
        }
        this.activity.strokeView.onScale(toX, toY, scale);

        // The notice shows the scale as a truncated percentage: 1.5 gives "150%", 0.999 gives
        // "99%".
        BaseViewerActivity.showNotice(activity, String.format("%d%%", (int) (100 * scale)));
    }

    @Override
    public void onScaleStart() {
        this.activity.strokeView.onScaleStart();
        BaseViewerActivity.dismissInfo(activity);
        // Same resume as in onDragEnd, but at the start of a pinch, after the info overlay is
        // dismissed.
        if (this.activity.player != null && PlayState.PauseBySystem == this.activity.player.getState()) {
            this.activity.player.resumePlayback();
            this.activity.postRunnable(new ShowPauseIconAfterSwipeRunnable(this));
        }
    }

    @Override
    public void onScaleEnd() {
        this.activity.strokeView.onScaleEnd();
    }

    @Override
    public void onTouchRelease(@SuppressWarnings("unused")
                               final MotionEvent e) {
    }

    @Override
    public void recycleVelocityTracker() {
        // A swipe that armed viewMode is delivered as a key press with a null event when tracking
        // ends; resetting the field afterwards sends that key at most once.
        if (this.activity.viewMode != 0) {
            this.activity.onKeyDown(this.activity.viewMode, null);
        }
        this.activity.viewMode = 0;

    }
}
