/*
 * Carries strokes for the surface view, with an optional callback and request id that are reported
 * when the request is released.
 */
package com.rallavio.android.penhub.ui;

import com.minobex.document.model.Stroke2;

import java.util.ArrayList;

public final class DrawRequest {
   final PenStrokeSurfaceView surfaceView;
   ArrayList strokes;
   long requestId;
   StrokeCallback callback;

   public DrawRequest(PenStrokeSurfaceView surfaceView, Stroke2 stroke) {
      this.surfaceView = surfaceView;
      this.callback = null;
      this.strokes = new ArrayList();
      this.strokes.add(stroke);
   }

   public DrawRequest(PenStrokeSurfaceView surfaceView, ArrayList strokes) {
      this.surfaceView = surfaceView;
      this.callback = null;
      // This is a shallow copy, so later changes to the caller's list do not affect this request.
      this.strokes = (ArrayList) strokes.clone();
   }

   public DrawRequest(PenStrokeSurfaceView surfaceView, ArrayList strokes, StrokeCallback callback, long requestId) {
      this(surfaceView, strokes);
      this.callback = callback;
      this.requestId = requestId;
   }

   /**
    * Calls onDone only when a callback was given; the first two constructors leave requestId at 0.
    */
   public final void release() {
      if (this.callback != null) {
         this.callback.onDone(this.requestId);
      }
   }
}
