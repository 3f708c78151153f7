/*
 * Lifecycle hooks for a drawing surface; onResize receives the new width and height.
 */
package com.rallavio.android.penhub.ui;

public interface DrawingCallback {
   void onInit();

   void onResize(int width, int height);

   void onPause();

   void onResume();

   void onDestroy();
}
