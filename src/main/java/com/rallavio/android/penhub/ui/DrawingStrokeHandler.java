/*
 * Keeps four lists of stroke renderers for one page (base, overlay, saved and temp) and paints
 * them onto a main canvas and a thumbnail canvas. The page setters derive a base scale from canvas
 * width over page width, and draw and drawRegions do nothing while that scale is zero. The add
 * methods build renderers from Stroke2 sources, stamp them with the current origin and scale, and
 * append them under the lock; most of them paint each new stroke at once through drawToCache. The
 * drawing passes skip highlighted renderers, and hitTestOverlay and setStrokeState2 set that flag
 * to hide or show a stroke.
 */
package com.rallavio.android.penhub.ui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.rallavio.android.penhub.AppPaths;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.penhub.ui.graphics.StrokeHitTester;
import com.rallavio.android.penhub.ui.graphics.StrokeRenderer;
import com.minobex.document.model.Stroke2;
import com.minobex.util.ErrorReporter;
import com.minobex.util.Stopwatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public final class DrawingStrokeHandler {
   private Canvas canvas;
   private Canvas thumbCanvas;
   private DocumentInfo pageInfo;
   /**
    * Base strokes from setStrokes. This can be null after setStrokes(null) or release; draw,
    * renderCache and hitTestId check for that.
    */
   LinkedList<StrokeRenderer> strokes;
   /**
    * Overlay strokes. A stroke's position here is passed to setSize with list type 1, and
    * setStrokeState2 looks up this list for any list type other than 0.
    */
   LinkedList<StrokeRenderer> overlayStrokes;
   /**
    * Saved strokes, registered with list type 0; in draw they are painted after the overlay list,
    * so they end up on top.
    */
   LinkedList<StrokeRenderer> savedStrokes;
   /**
    * Temp strokes are painted only when they are added; neither draw, drawRegions nor renderCache
    * iterates this list.
    */
   LinkedList<StrokeRenderer> tempStrokes;
   /**
    * Origin stamped onto each renderer. With page info it becomes -orientation - 5 and -dpi - 20;
    * setPageInfo without info sets -5 and -20. For example, orientation 90 gives -95.
    */
   private int offsetX;
   private int offsetY;
   /**
    * Current zoom, starting at 1. draw and drawRegions replace it with their scale argument
    * through setZoom.
    */
   private float zoom;
   /**
    * Canvas pixels per page unit. Zero means no page geometry yet, and draw and drawRegions then
    * return without painting.
    */
   private float baseScale;
   /**
    * Thumbnail pixels per page unit, used by drawToCache and renderCache.
    */
   private float thumbScale;
   /**
    * Set when the strokes or the mode change. The add methods call draw first while it is set, and
    * draw clears it in its finally block.
    */
   private boolean needsRedraw;
   /**
    * Makes draw and drawRegions restamp the visible renderers through applyTransform before
    * painting.
    */
   private boolean needsRelayout;
   boolean overlayMode;
   /**
    * One request flag shared by all four lists: the first iterator or add method to see it clears
    * only its own list and resets the flag.
    */
   private boolean clearPending;
   /**
    * Guards list changes and cache painting; draw iterates the base list without taking it.
    */
   private Object lock;
   /**
    * Page width used when there is no DocumentInfo; a 1400-pixel canvas then gets a base scale of
    * 1400 / 5600 = 0.25.
    */
   private float referenceWidth;
   private boolean fitToPage;

   /**
    * Every list starts empty and baseScale starts at 0, so nothing draws until a page setter
    * supplies geometry.
    */
   public DrawingStrokeHandler() {
      this.strokes = new LinkedList();
      this.overlayStrokes = new LinkedList();
      this.savedStrokes = new LinkedList();
      this.tempStrokes = new LinkedList();
      this.offsetX = 0;
      this.offsetY = 0;
      this.zoom = 1.0F;
      this.baseScale = 0.0F;
      this.thumbScale = 0.0F;
      this.needsRedraw = false;
      this.needsRelayout = false;
      this.overlayMode = false;
      this.clearPending = false;
      this.lock = new Object();
      this.referenceWidth = 5600.0F;
      this.fitToPage = false;
   }

   /**
    * A different value flags both relayout and redraw; an equal value changes nothing.
    */
   private void setZoom(float newZoom) {
      if (this.zoom != newZoom) {
         this.zoom = newZoom;
         this.needsRelayout = true;
         this.needsRedraw = true;
      }
   }

   /**
    * Paints one new stroke into both canvases under the lock. The thumbnail pass scales by
    * thumbScale with no offset and passes the thumb-to-main width ratio, for example 200 / 1400 ≈
    * 0.143. The main pass scales by baseScale × zoom, for example 0.25 × 2 = 0.5, and applies the
    * caller's dx and dy.
    */
   private void drawToCache(float dx, float dy, StrokeRenderer stroke) {
      synchronized (this.lock) {
         Matrix matrix = new Matrix();
         if (this.thumbCanvas != null) {
            matrix.setScale(this.thumbScale, this.thumbScale);
            stroke.drawTransformed(this.thumbCanvas, matrix, 0.0F, 0.0F,
                  (float) this.thumbCanvas.getWidth() / this.canvas.getWidth() * 1.0F, Integer.MIN_VALUE);
         }

         if (this.canvas != null) {
            float scale = this.baseScale * this.zoom;
            Matrix canvasMatrix = new Matrix();
            canvasMatrix.setScale(scale, scale);
            stroke.drawTransformed(this.canvas, canvasMatrix, dx, dy, this.zoom, Integer.MIN_VALUE);
         }
      }
   }

   /**
    * Honours a pending clear before appending. The index given to setSize equals the list size
    * before the add, so the first overlay stroke after a clear gets 0.
    */
   private void addOverlayStroke(StrokeRenderer stroke) {
      synchronized (this.lock) {
         if (this.overlayStrokes == null) {
            this.overlayStrokes = new LinkedList();
         }

         if (this.clearPending) {
            this.overlayStrokes.clear();
            this.clearPending = false;
         }

         stroke.setSize(1, this.overlayStrokes.size());
         this.overlayStrokes.add(stroke);
      }
   }

   /**
    * Empties every list and returns the transform to origin 0, zoom 1 and baseScale 0, which keeps
    * draw idle until a page setter runs again.
    */
   private void resetLists() {
      synchronized (this.lock) {
         this.strokes.clear();
         this.overlayStrokes.clear();
         this.tempStrokes.clear();
         this.savedStrokes.clear();
         this.offsetX = 0;
         this.offsetY = 0;
         this.zoom = 1.0F;
         this.baseScale = 0.0F;
      }
   }

   /**
    * Repaints every visible stroke onto the thumbnail at thumbScale with no translation. Base
    * strokes get the width ratio and, in overlay mode, green when complete and silver otherwise.
    * Overlay and saved strokes get ratio 1 and Integer.MIN_VALUE as the color argument. Nothing
    * happens without a thumbnail canvas.
    */
   private void renderCache() {
      if (this.thumbCanvas != null) {
         Matrix matrix = new Matrix();
         matrix.setScale(this.thumbScale, this.thumbScale);
         if (this.strokes != null) {
            ListIterator<StrokeRenderer> iterator = this.strokes.listIterator();

            while (iterator.hasNext()) {
               StrokeRenderer stroke = iterator.next();
               if (!stroke.isHighlighted()) {
                  stroke.drawTransformed(this.thumbCanvas, matrix, 0.0F, 0.0F,
                        1.0F * ((float) this.thumbCanvas.getWidth() / this.canvas.getWidth()),
                        this.overlayMode
                              ? (stroke.isComplete() ? AppPaths.colorGreen : AppPaths.colorSilver)
                              : Integer.MIN_VALUE);
               }
            }
         }

         // Getting the iterator may consume a pending clear, which leaves nothing to paint from
         // this list.
         ListIterator<StrokeRenderer> overlay = this.overlayIterator();

         while (overlay != null && overlay.hasNext()) {
            StrokeRenderer stroke = overlay.next();
            if (!stroke.isHighlighted()) {
               stroke.drawTransformed(this.thumbCanvas, matrix, 0.0F, 0.0F, 1.0F, Integer.MIN_VALUE);
            }
         }

         ListIterator<StrokeRenderer> saved = this.savedIterator();

         while (saved != null && saved.hasNext()) {
            StrokeRenderer stroke = saved.next();
            if (!stroke.isHighlighted()) {
               stroke.drawTransformed(this.thumbCanvas, matrix, 0.0F, 0.0F, 1.0F, Integer.MIN_VALUE);
            }
         }
      }
   }

   /**
    * Restamps origin, base scale and zoom onto the non-highlighted renderers in the base, overlay
    * and saved lists. Hidden renderers keep their old values until setStrokeState2 shows them
    * again.
    */
   private void applyTransform() {
      synchronized (this.lock) {
         if (this.strokes != null) {
            ListIterator<StrokeRenderer> iterator = this.strokes.listIterator();

            while (iterator.hasNext()) {
               StrokeRenderer stroke = iterator.next();
               if (!stroke.isHighlighted()) {
                  stroke.setOrigin(this.offsetX, this.offsetY);
                  stroke.setBaseScale(this.baseScale);
                  stroke.setZoom(this.zoom);
               }
            }
         }

         ListIterator<StrokeRenderer> overlay = this.overlayIterator();

         while (overlay != null && overlay.hasNext()) {
            StrokeRenderer stroke = overlay.next();
            if (!stroke.isHighlighted()) {
               stroke.setOrigin(this.offsetX, this.offsetY);
               stroke.setBaseScale(this.baseScale);
               stroke.setZoom(this.zoom);
            }
         }

         ListIterator<StrokeRenderer> saved = this.savedIterator();

         while (saved != null && saved.hasNext()) {
            StrokeRenderer stroke = saved.next();
            if (!stroke.isHighlighted()) {
               stroke.setOrigin(this.offsetX, this.offsetY);
               stroke.setBaseScale(this.baseScale);
               stroke.setZoom(this.zoom);
            }
         }
      }
   }

   // A pending clear empties the list and yields no iterator.
   private ListIterator<StrokeRenderer> overlayIterator() {
      ListIterator<StrokeRenderer> iterator = null;
      synchronized (this.lock) {
         if (this.overlayStrokes != null) {
            if (this.clearPending) {
               this.overlayStrokes.clear();
               this.clearPending = false;
            } else {
               iterator = this.overlayStrokes.listIterator();
            }
         }
      }

      return iterator;
   }

   // A pending clear empties the list and yields no iterator.
   private ListIterator<StrokeRenderer> savedIterator() {
      ListIterator<StrokeRenderer> iterator = null;
      synchronized (this.lock) {
         if (this.savedStrokes != null) {
            if (this.clearPending) {
               this.savedStrokes.clear();
               this.clearPending = false;
            } else {
               iterator = this.savedStrokes.listIterator();
            }
         }
      }

      return iterator;
   }

   /**
    * Returns the timestamp of the closest complete base stroke whose distanceTo is positive, or -1
    * when none qualifies or the base list is null. For example, with complete strokes at distances
    * 30, 0 and 12, the zero is skipped and 12 wins. Highlighted strokes are not excluded here.
    */
   public final long hitTestId(float x, float y) {
      long id = -1L;
      long bestDistance = Long.MAX_VALUE;
      if (this.strokes == null) {
         return id;
      }

      for (StrokeRenderer stroke : this.strokes) {
         long distance = stroke.distanceTo(x, y);
         if (distance > 0L && stroke.isComplete() && distance < bestDistance) {
            id = stroke.getTimestamp();
            bestDistance = distance;
         }
      }

      return id;
   }

   /**
    * A listType of 0 selects the saved list and any other value selects the overlay list. An index
    * past the end of the list logs an error and returns null, and nothing changes. set writes the
    * same object back, so the order of the list is kept.
    */
   public final StrokeRenderer setStrokeState2(int listType, int index, boolean highlighted) {
      StrokeRenderer stroke = null;
      if (listType == 0) {
         if (this.savedStrokes.size() > index) {
            stroke = this.savedStrokes.get(index);
            stroke.setHighlighted(highlighted);
            this.savedStrokes.set(index, stroke);
         } else {
            Log.e("DrawingStrokeHandler",
                  "[601_ERROR] setStrokeState() - invalid index : m_listSavedStrokeView.size-> " + this.savedStrokes.size()
                  + " Index-> " + index);
         }
      } else if (this.overlayStrokes.size() > index) {
         stroke = this.overlayStrokes.get(index);
         stroke.setHighlighted(highlighted);
         this.overlayStrokes.set(index, stroke);
      } else {
         Log.e("DrawingStrokeHandler",
               "[601_ERROR] setStrokeState() - invalid index : m_listOverlayStrokeView.size-> " + this.overlayStrokes.size()
               + " Index-> " + index);
      }

      // A stroke shown again missed the relayouts (zoom) made while it was hidden, so it gets the
      // current ones before its bounds are repainted.
      if (stroke != null && !highlighted) {
         stroke.setOrigin(this.offsetX, this.offsetY);
         stroke.setBaseScale(this.baseScale);
         stroke.setZoom(this.zoom);
         stroke.refresh();
      }

      return stroke;
   }

   /**
    * Drops both canvases, so draw and drawRegions do nothing afterwards. It empties the lists and
    * nulls the base, overlay and temp references.
    */
   public final void release() {
      this.canvas = null;
      this.thumbCanvas = null;
      this.strokes.clear();
      this.strokes = null;
      this.overlayStrokes.clear();
      this.overlayStrokes = null;
      this.savedStrokes.clear();
      this.overlayStrokes = null;
      this.tempStrokes.clear();
      this.tempStrokes = null;
   }

   /**
    * Repaints the whole page. It takes the zoom from scale, restamps renderers if a relayout is
    * pending, paints base, overlay and saved strokes shifted by dx and dy, then refreshes the
    * thumbnail. Any exception is printed and swallowed, and needsRedraw is cleared either way.
    */
   public final void draw(float dx, float dy, float scale) {
      if (this.canvas != null && 0.0F != this.baseScale) {
         try {
            Stopwatch stopwatch = new Stopwatch();
            stopwatch.start();
            this.setZoom(scale);
            if (this.needsRelayout) {
               this.applyTransform();
            }

            // save and restore bracket the translation, so later painting on this canvas is not
            // shifted.
            this.canvas.save();
            this.canvas.translate(dx, dy);
            if (this.strokes != null) {
               ListIterator<StrokeRenderer> iterator = this.strokes.listIterator();

               while (iterator.hasNext()) {
                  StrokeRenderer stroke = iterator.next();
                  if (!stroke.isHighlighted()) {
                     // In overlay mode base strokes are tinted by completion instead of being
                     // drawn in their own color.
                     if (this.overlayMode) {
                        stroke.drawColored(this.canvas, stroke.isComplete() ? AppPaths.colorGreen : AppPaths.colorSilver);
                        stroke.drawColored(this.canvas, stroke.isComplete() ? AppPaths.colorGreen : AppPaths.colorSilver);
                     } else {
                        stroke.draw(this.canvas);
                     }
                  }
               }
            }

            ListIterator<StrokeRenderer> overlay = this.overlayIterator();

            while (overlay != null && overlay.hasNext()) {
               StrokeRenderer stroke = overlay.next();
               if (!stroke.isHighlighted()) {
                  stroke.draw(this.canvas);
               }
            }

            ListIterator<StrokeRenderer> saved = this.savedIterator();

            while (saved != null && saved.hasNext()) {
               StrokeRenderer stroke = saved.next();
               if (!stroke.isHighlighted()) {
                  stroke.draw(this.canvas);
               }
            }

            this.canvas.restore();
            this.renderCache();
            stopwatch.stop();
            // arguments for the timing log entry
            Object[] timingArgs = new Object[]{this.getClass().getSimpleName(), stopwatch.toString()};
            ErrorReporter.debug();
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            this.needsRedraw = false;
         }
      }
   }

   /**
    * Repaints only the saved and overlay strokes that meet one of the given regions, each region
    * grown by 25 × scale pixels per side; base strokes are not painted. At scale 2 a region
    * spanning 100 to 200 grows to 50 to 250. A stroke that meets several regions is drawn once for
    * each of them.
    */
   public final void drawRegions(float dx, float dy, float scale, ArrayList regions) {
      if (this.canvas != null && 0.0F != this.baseScale) {
         try {
            Stopwatch stopwatch = new Stopwatch();
            stopwatch.start();
            this.setZoom(scale);
            if (this.needsRelayout) {
               this.applyTransform();
            }

            this.canvas.save();
            if (dx != 0.0F || dy != 0.0F) {
               this.canvas.translate(dx, dy);
            }

            ListIterator<StrokeRenderer> saved = this.savedIterator();

            while (saved != null && saved.hasNext()) {
               StrokeRenderer stroke = saved.next();
               Iterator regionIterator = regions.iterator();

               while (regionIterator.hasNext()) {
                  RectF region = (RectF) regionIterator.next();
                  // Region edges are truncated to ints before the inset, and each element must be
                  // a RectF for the cast to succeed.
                  Rect bounds = new Rect((int) region.left, (int) region.top, (int) region.right, (int) region.bottom);
                  bounds.inset((int) (-25.0F * scale), (int) (-25.0F * scale));
                  if (stroke.intersects(bounds) && !stroke.isHighlighted()) {
                     stroke.draw(this.canvas);
                  }
               }
            }

            ListIterator<StrokeRenderer> overlay = this.overlayIterator();

            while (overlay != null && overlay.hasNext()) {
               StrokeRenderer stroke = overlay.next();
               Iterator regionIterator = regions.iterator();

               while (regionIterator.hasNext()) {
                  RectF region = (RectF) regionIterator.next();
                  Rect bounds = new Rect((int) region.left, (int) region.top, (int) region.right, (int) region.bottom);
                  bounds.inset((int) (-25.0F * scale), (int) (-25.0F * scale));
                  if (stroke.intersects(bounds) && !stroke.isHighlighted()) {
                     stroke.draw(this.canvas);
                  }
               }
            }

            this.canvas.restore();
            this.renderCache();
            stopwatch.stop();
            // arguments for the timing log entry
            Object[] timingArgs = new Object[]{this.getClass().getSimpleName(), stopwatch.toString()};
            ErrorReporter.debug();
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            this.needsRedraw = false;
         }
      }
   }

   /**
    * Flushes a pending redraw first so the new strokes land on an up-to-date canvas. Each source
    * that is not read-only is then painted directly and appended to the overlay list.
    */
   public final void addOverlayStrokes(float dx, float dy, ArrayList sources) {
      if (sources != null) {
         if (this.needsRedraw) {
            this.draw(dx, dy, this.zoom);
         }

         Iterator iterator = sources.iterator();

         while (iterator.hasNext()) {
            Stroke2 source = (Stroke2) iterator.next();
            if (!source.isReadOnly()) {
               StrokeRenderer stroke = new StrokeRenderer(source);
               stroke.setOrigin(this.offsetX, this.offsetY);
               stroke.setBaseScale(this.baseScale);
               stroke.setZoom(this.zoom);
               this.drawToCache(dx, dy, stroke);
               this.addOverlayStroke(stroke);
            }
         }
      }
   }

   /**
    * When a canvas already exists and the new one has a different width, the scales are recomputed
    * from the stored page info: a 1400-pixel canvas on a 2800-unit page gives baseScale 0.5, and
    * without info it gives 1400 / 5600 = 0.25. In every other case, including the first call, the
    * canvases are only stored and baseScale keeps its value.
    */
   public final void setCanvases(Canvas canvas, Canvas thumbCanvas) {
      if (this.canvas != null && this.canvas.getWidth() != canvas.getWidth()) {
         this.canvas = canvas;
         this.thumbCanvas = thumbCanvas;
         DocumentInfo info = this.pageInfo;
         if (this.canvas != null && this.thumbCanvas != null) {
            if (info == null) {
               this.referenceWidth = 5600.0F;
               this.baseScale = this.canvas.getWidth() / this.referenceWidth;
               if (this.thumbCanvas != null) {
                  this.thumbScale = this.thumbCanvas.getWidth() / this.referenceWidth;
               }
            } else {
               this.baseScale = (float) this.canvas.getWidth() / info.pageWidth;
               if (this.thumbCanvas != null) {
                  this.thumbScale = (float) this.thumbCanvas.getWidth() / info.pageWidth;
               }

               this.offsetX = -info.orientation - 5;
               this.offsetY = -info.dpi - 20;
            }

            this.pageInfo = info;
         }
      } else {
         this.canvas = canvas;
         this.thumbCanvas = thumbCanvas;
      }
   }

   /**
    * Without a canvas the call is ignored and the info is not stored. fitToPage is cleared first,
    * so the scale comes from canvas width over the page width, or over 5600 when there is no info.
    */
   public final void setPageInfo(DocumentInfo info) {
      if (this.canvas != null) {
         this.fitToPage = false;
         if (info == null) {
            if (this.fitToPage) {
               this.offsetX = 0;
               this.offsetY = 0;
               this.baseScale = this.canvas.getWidth() / this.referenceWidth;
               if (this.thumbCanvas != null) {
                  this.thumbScale = 1.0F;
               }
            } else {
               this.referenceWidth = 5600.0F;
               this.baseScale = this.canvas.getWidth() / this.referenceWidth;
               if (this.thumbCanvas != null) {
                  this.thumbScale = this.thumbCanvas.getWidth() / this.referenceWidth;
               }

               this.offsetX = -5;
               this.offsetY = -20;
            }
         } else if (this.fitToPage) {
            this.offsetX = 0;
            this.offsetY = 0;
            this.baseScale = 1.0F;
            if (this.thumbCanvas != null) {
               this.thumbScale = info.pageWidth;
            }
         } else {
            this.referenceWidth = 5600.0F;
            this.baseScale = (float) this.canvas.getWidth() / info.pageWidth;
            if (this.thumbCanvas != null) {
               this.thumbScale = (float) this.thumbCanvas.getWidth() / info.pageWidth;
            }

            this.offsetX = -info.orientation - 5;
            this.offsetY = -info.dpi - 20;
         }

         this.pageInfo = info;
      }
   }

   /**
    * Rebuilds the base list under the lock from the sources that are not read-only; a null
    * argument sets the list to null rather than empty. Renderers are not stamped here; the flags
    * set at the end make the next draw run applyTransform.
    */
   public final void setStrokes(ArrayList sources) {
      synchronized (this.lock) {
         if (this.strokes != null) {
            this.strokes.clear();
         }

         if (sources == null) {
            if (this.strokes != null) {
               this.strokes.clear();
            }

            this.strokes = null;
         } else {
            if (this.strokes == null) {
               this.strokes = new LinkedList();
            }

            Iterator iterator = sources.iterator();

            while (iterator.hasNext()) {
               Stroke2 source = (Stroke2) iterator.next();
               if (!source.isReadOnly()) {
                  this.strokes.add(new StrokeRenderer(source, (byte) 0));
               }
            }
         }

         this.needsRelayout = true;
         this.needsRedraw = true;
      }
   }

   /**
    * Any call forces a redraw; turning the mode off also requests a clear, which the next list
    * access consumes.
    */
   public final void setOverlayMode(boolean overlayMode) {
      this.overlayMode = overlayMode;
      this.needsRedraw = true;
      if (!overlayMode) {
         this.clearPending = true;
         this.needsRedraw = true;
      }
   }

   /**
    * Searches the overlay list and then the saved list, newest first. A positive distanceTo only
    * admits a stroke to the point-by-point contains check. The first stroke hit is marked
    * highlighted, which hides it from drawing, and is returned; null means nothing was hit.
    */
   public final StrokeRenderer hitTestOverlay(float x, float y) {
      for (int index = this.overlayStrokes.size() - 1; index >= 0; --index) {
         StrokeRenderer stroke = this.overlayStrokes.get(index);
         if (!stroke.isHighlighted() && stroke.distanceTo(x, y) > 0L) {
            Iterator iterator = stroke.samplePoints().iterator();

            while (iterator.hasNext()) {
               if (((StrokeHitTester) iterator.next()).contains(x, y)) {
                  stroke.setHighlighted(true);
                  this.overlayStrokes.set(index, stroke);
                  return stroke;
               }
            }
         }
      }

      for (int index = this.savedStrokes.size() - 1; index >= 0; --index) {
         StrokeRenderer stroke = this.savedStrokes.get(index);
         if (!stroke.isHighlighted() && stroke.distanceTo(x, y) > 0L) {
            Iterator iterator = stroke.samplePoints().iterator();

            while (iterator.hasNext()) {
               if (((StrokeHitTester) iterator.next()).contains(x, y)) {
                  stroke.setHighlighted(true);
                  this.savedStrokes.set(index, stroke);
                  return stroke;
               }
            }
         }
      }

      return null;
   }

   /**
    * Drops the overlay, saved and temp strokes. Base strokes and page geometry stay, so a redraw
    * shows the page again.
    */
   public final void clear() {
      synchronized (this.lock) {
         this.overlayStrokes.clear();
         this.savedStrokes.clear();
         this.tempStrokes.clear();
      }
   }

   /**
    * These strokes go to the overlay list, not the base list, and are not painted here. A stroke
    * is refreshed only when a main canvas exists. A read-only (erased) source is kept hidden, so
    * every source keeps its index in the list for undo.
    */
   public final void addStrokes(float dx, float dy, ArrayList sources) {
      if (sources != null) {
         if (this.needsRedraw) {
            this.draw(dx, dy, this.zoom);
         }

         Iterator iterator = sources.iterator();

         while (iterator.hasNext()) {
            Stroke2 source = (Stroke2) iterator.next();
            StrokeRenderer stroke = new StrokeRenderer(source, (byte) 0);
            stroke.setOrigin(this.offsetX, this.offsetY);
            stroke.setBaseScale(this.baseScale);
            stroke.setZoom(this.zoom);
            stroke.setHighlighted(source.isReadOnly());
            synchronized (this.lock) {
               new Matrix();
               if (this.canvas != null) {
                  float scale = this.baseScale * this.zoom;
                  new Matrix().setScale(scale, scale);
                  stroke.refresh();
               }
            }

            // If a clear is pending, this first empties the overlay list, so the indices restart
            // at 0.
            this.addOverlayStroke(stroke);
         }
      }
   }

   /**
    * Applies the same scale rules as setPageInfo, but without info it keeps the current
    * referenceWidth and leaves the offsets unchanged.
    */
   public final void updatePageInfo(DocumentInfo info) {
      if (this.canvas != null) {
         this.fitToPage = false;
         if (info == null) {
            this.baseScale = this.canvas.getWidth() / this.referenceWidth;
            if (this.thumbCanvas != null) {
               this.thumbScale = this.thumbCanvas.getWidth() / this.referenceWidth;
            }
         } else {
            this.baseScale = (float) this.canvas.getWidth() / info.pageWidth;
            if (this.thumbCanvas != null) {
               this.thumbScale = (float) this.thumbCanvas.getWidth() / info.pageWidth;
            }

            this.offsetX = -info.orientation - 5;
            this.offsetY = -info.dpi - 20;
         }

         this.pageInfo = info;
      }
   }

   public final void reset() {
      this.resetLists();
   }

   /**
    * Follows the flow of addOverlayStrokes, but the stroke goes to the saved list and setSize gets
    * list type 0 with its index.
    */
   public final void addSavedStrokes(float dx, float dy, ArrayList sources) {
      if (sources != null) {
         if (this.needsRedraw) {
            this.draw(dx, dy, this.zoom);
         }

         Iterator iterator = sources.iterator();

         while (iterator.hasNext()) {
            Stroke2 source = (Stroke2) iterator.next();
            if (!source.isReadOnly()) {
               StrokeRenderer stroke = new StrokeRenderer(source, (byte) 0);
               stroke.setOrigin(this.offsetX, this.offsetY);
               stroke.setBaseScale(this.baseScale);
               stroke.setZoom(this.zoom);
               this.drawToCache(dx, dy, stroke);
               synchronized (this.lock) {
                  if (this.savedStrokes == null) {
                     this.savedStrokes = new LinkedList();
                  }

                  if (this.clearPending) {
                     this.savedStrokes.clear();
                     this.clearPending = false;
                  }

                  stroke.setSize(0, this.savedStrokes.size());
                  this.savedStrokes.add(stroke);
               }
            }
         }
      }
   }

   /**
    * Unlike the other add methods, read-only sources are kept and zoom is not stamped onto the
    * renderer.
    */
   public final void addTempStrokes(float dx, float dy, ArrayList sources) {
      if (sources != null) {
         if (this.needsRedraw) {
            this.draw(dx, dy, this.zoom);
         }

         Iterator iterator = sources.iterator();

         while (iterator.hasNext()) {
            Stroke2 source = (Stroke2) iterator.next();
            StrokeRenderer stroke = new StrokeRenderer(source);
            stroke.setOrigin(this.offsetX, this.offsetY);
            stroke.setBaseScale(this.baseScale);
            this.drawToCache(dx, dy, stroke);
            synchronized (this.lock) {
               if (this.tempStrokes == null) {
                  this.tempStrokes = new LinkedList();
               }

               if (this.clearPending) {
                  this.tempStrokes.clear();
                  this.clearPending = false;
               }

               this.tempStrokes.add(stroke);
            }
         }
      }
   }
}
