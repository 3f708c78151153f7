/*
 * Kinds of frame a polled render command can ask for.
 */
package com.rallavio.android.penhub.ui;

public enum RenderMode {
   None,
   CacheDrawing,
   ReDrawing,
   OverlayDrawing,
   SavedStrokeDrawing,
   TempDrawing,
   SaveStrokeDrawing,
   ClearStrokeView,
   RestoreStrokeView;
}
