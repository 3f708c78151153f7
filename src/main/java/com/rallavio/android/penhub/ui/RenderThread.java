/*
 * Runs the surface view's render loop on its own thread, rendering each frame through
 * PenStrokeSurfaceView.renderFrame and posting it back to the surface holder. ReDrawing frames are
 * also held inside the view's redrawLock when one exists. requestStop sets a flag and notifies the
 * queue, so a loop sleeping in wait wakes and exits.
 */
package com.rallavio.android.penhub.ui;

import android.graphics.Canvas;

import com.rallavio.android.penhub.CrashReporter;
import com.minobex.util.ErrorReporter;

/**
 * Waits on the view's commandQueue, then draws one frame per polled mode into a locked surface
 * canvas.
 */
public final class RenderThread extends Thread {
   /**
    * Checked after each blocking step (wait, acquire and lockCanvas) so that a stop request ends
    * the loop promptly.
    */
   private boolean stopRequested = false;
   final PenStrokeSurfaceView view;

   public RenderThread(PenStrokeSurfaceView view) {
      this.view = view;
   }

   public final void requestStop() {
      ErrorReporter.verbose();
      this.stopRequested = true;
      synchronized (this.view.commandQueue) {
         this.view.commandQueue.notify();
      }
   }

   @Override
   public final void run() {
      while (!this.stopRequested) {
         Canvas canvas = null;

         try {
            synchronized (this.view.commandQueue) {
               // The loop waits only when the queue is empty; a wake with nothing to poll yields a
               // null mode, which loops back.
               if (this.view.commandQueue.isEmpty()) {
                  this.view.commandQueue.wait();
               }

               if (this.stopRequested) {
                  return;
               }
            }

            RenderMode mode = this.view.pollCommand();
            // OverlayDrawing commands are dropped while the view has overlay disabled.
            if (mode == null || RenderMode.OverlayDrawing == mode && !this.view.isOverlayEnabled()) {
               continue;
            }

            if (RenderMode.ReDrawing != mode || this.view.redrawLock == null) {
               if (this.stopRequested) {
                  return;
               }

               canvas = this.view.surfaceHolder.lockCanvas();
               if (this.stopRequested) {
                  return;
               }

               PenStrokeSurfaceView.renderFrame(this.view, canvas, mode, this.stopRequested);
            } else {
               try {
                  this.view.redrawLock.acquire();
                  if (this.stopRequested) {
                     return;
                  }

                  canvas = this.view.surfaceHolder.lockCanvas();
                  if (this.stopRequested) {
                     return;
                  }

                  PenStrokeSurfaceView.renderFrame(this.view, canvas, mode, this.stopRequested);
               } finally {
                  this.view.redrawLock.release();
               }
            }
         } catch (Exception e) {
            // Any exception is reported and ends the thread; the finally block still posts a
            // canvas that was locked.
            e.printStackTrace();
            CrashReporter.writeStacktrace(e);
            return;
         } finally {
            if (canvas != null) {
               this.view.surfaceHolder.unlockCanvasAndPost(canvas);
            }
         }
      }
   }
}
