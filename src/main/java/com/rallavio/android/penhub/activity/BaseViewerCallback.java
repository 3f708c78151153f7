/*
 * Receives playback and loading events for a BaseViewerActivity and applies them to its stroke
 * view, posting UI messages through the activity. onResult shows a loaded page's strokes and picks
 * its background from the page set, or from a file named by the page label. When the page belongs
 * to a different session than the page source, onResult sets needsRedraw, and the next onBegin
 * refreshes the page address, background and page number. onStrokes adds stroke batches, onEnd
 * refreshes the view, and errors and playback times reach the UI through postRunnable.
 */
package com.rallavio.android.penhub.activity;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

final class BaseViewerCallback implements com.rallavio.android.penhub.ui.StrokeCallback {
    final BaseViewerActivity viewer;

    BaseViewerCallback(final BaseViewerActivity viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void onBegin() {
        // This runs only after onResult has seen a session change. The flag is cleared so the
        // refresh happens once.
        if (this.viewer.needsRedraw) {
            this.viewer.strokeView.setPageAddress(this.viewer.pageSource.getPageAddress());
            this.viewer.strokeView.setBackgroundImage(this.viewer.penFile);
            // The page number is posted 1-based.
            this.viewer.postMessage(85, Integer.valueOf(this.viewer.getCurrentPage() + 1));
            this.viewer.needsRedraw = false;
        }

        // Each begin turns playback mode off and posts message 82, whether or not a refresh ran.
        this.viewer.strokeView.setPlaybackMode(false);
        this.viewer.postMessage(82);
    }

    @Override
    public final void onProgress(final long time) {
        // The time is narrowed to int, so values beyond the int range wrap.
        this.viewer.postMessage(81, Integer.valueOf((int) time));
    }

    @Override
    public final void onResult(com.minobex.document.model.Page page) {
        // A null page is ignored.
        if (null != page) {
            // A page from another session than the page source sets needsRedraw, so the next
            // onBegin reloads the address and background.
            if (!this.viewer.pageSource.getSessionId().equals(page.getSessionId())) {
                this.viewer.needsRedraw = true;
            }
            this.viewer.strokeView.setStrokes(page.getAllStrokes());

            if (null != this.viewer.pageSet) {
                final com.rallavio.android.penhub.adapter.BaseItemCache itemCache = this.viewer.pageSet;
                final String sessionId = page.getSessionId();
                int i;
                // Linear search for the first cached document with this session. When none
                // matches, i ends at the count and pageIndex stays -1.
                for (i = 0; i < itemCache.getCount(); ++i) {
                    if (itemCache.getDocument(i).getSessionId().equals(sessionId)) {
                        break;
                    }
                }

                int pageIndex = -1;
                if (itemCache.getCount() > i) {
                    pageIndex = i;
                }

                com.rallavio.android.penhub.data.BackgroundImage image = this.viewer.pageSet.getResult(pageIndex);
                // Without a cached image, a non-empty page label that names an existing file
                // becomes the background path.
                if (null == image && null != page && !TextUtils.isEmpty(page.getLabel())) {
                    final File file = new File(page.getLabel());
                    if (file.exists()) {
                        image = new com.rallavio.android.penhub.data.BackgroundImage();
                        image.filePath = file.getPath();
                    }
                }

                this.viewer.strokeView.setBackgroundImage(image);
                // Posts pageIndex + 1, which is 0 when the session was not found.
                this.viewer.postMessage(85, Integer.valueOf(pageIndex + 1));
            } else {
                // Without a page set, the background is cleared.
                this.viewer.strokeView.setBackgroundImage((com.rallavio.android.penhub.data.BackgroundImage) null);
            }
        }
    }

    @Override
    public final void onError(String tag) {
        // The message is shown by a task posted through postRunnable.
        this.viewer.postRunnable(new ToastMessageTask(this, tag));
    }

    @Override
    public final void onStrokes(final ArrayList strokes, final long sessionId) {
        if (null != strokes) {
            // The batch is passed on together with this callback and its session id.
            this.viewer.strokeView.addStrokes(strokes, this, sessionId);
        }
    }

    @Override
    public final void onEnd() {
        this.viewer.strokeView.refresh();
    }

    @Override
    public final void onDone(final long position) {
        // The time is updated only for a positive position while the player exists and is playing.
        if (position > 0L && this.viewer.player != null && this.viewer.player.isPlaying()) {
            this.viewer.postRunnable(new PlaybackTimeUpdater(this, position));
        }
    }
}
