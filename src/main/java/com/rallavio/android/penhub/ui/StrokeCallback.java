/*
 * Receives stroke work events: begin and end, a page result, stroke batches, progress, completion
 * by request id, and errors.
 */
package com.rallavio.android.penhub.ui;

import com.minobex.document.model.Page;

import java.util.ArrayList;

public interface StrokeCallback {
   void onBegin();

   void onResult(Page page);

   void onStrokes(ArrayList strokes, long requestId);

   void onProgress(long requestId);

   void onEnd();

   void onDone(long requestId);

   void onError(String message);
}
