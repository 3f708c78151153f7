/*
 * Pairs a stroke renderer with the surface view and an index that starts at -1.
 */
package com.rallavio.android.penhub.ui;

import com.rallavio.android.penhub.ui.graphics.StrokeRenderer;

public final class IndexedStroke {
   final PenStrokeSurfaceView surfaceView;
   StrokeRenderer stroke;
   int index = -1;

   public IndexedStroke(PenStrokeSurfaceView surfaceView, StrokeRenderer stroke) {
      this.surfaceView = surfaceView;
      this.stroke = stroke;
   }
}
