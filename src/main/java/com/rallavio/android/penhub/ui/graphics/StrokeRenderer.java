/*
 * Turns one Stroke2 into Android paths and draws them onto a Canvas. The constructor builds the
 * paths through DocumentViewHelper and files them into paths, linePaths or deletePaths. The
 * setters for origin, base scale and zoom only mark the geometry dirty. The next draw, hit test or
 * sampling call then rebuilds the cached transformed paths and bounds by offsetting by the origin
 * and scaling by baseScale times zoom. The drawing routine that runs is chosen from drawMode
 * through the code table returned by getModeOrdinals.
 */
package com.rallavio.android.penhub.ui.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import com.rallavio.android.penhub.ui.DocumentViewHelper;
import com.rallavio.android.ui2.BitmapUtils;
import com.minobex.document.model.Stroke2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

@SuppressWarnings("ALL")
public final class StrokeRenderer {
    private static int[] modeOrdinals = null;
    /**
     * One Paint is shared by every drawing routine; each routine sets width, color, join and cap
     * before it draws.
     */
    private final Paint paint = BitmapUtils.createStrokePaint();
    /**
     * Last path built by addStroke (the pressure path for pen tip 1); updateGeometry derives
     * transformedPath and bounds from it.
     */
    private Path currentPath;
    /**
     * Stroke width used by the last drawPath call, 1 before any draw; updateGeometry widens the
     * bounds by twice this value.
     */
    private float currentWidth = 1f;
    private boolean complete = false;
    private boolean highlighted = false;
    private RectF bounds = new RectF();
    private RectF scratchBounds = new RectF();
    private int width = 0;
    private int height = 0;
    private int originX;
    private int originY;
    private long timestamp;
    private DrawMode drawMode = DrawMode.Path;
    private Path transformedPath;
    private float zoom = 1;
    private float baseScale = 1;
    private boolean visible = true;
    private int pathType = 0;
    /**
     * Set by the origin, scale and zoom setters, and cleared once updateGeometry has rebuilt the
     * transformed paths.
     */
    private boolean dirty = true;
    /**
     * segments feed Line mode, paths and linePaths feed Path mode, and deletePaths feeds Delete
     * mode.
     */
    LinkedList segments = new LinkedList();
    LinkedList paths = new LinkedList();
    LinkedList linePaths = new LinkedList();
    LinkedList deletePaths = new LinkedList();

    public StrokeRenderer(Stroke2 stroke) {
        pathType = stroke.pentip;
        addStroke(stroke, false);
    }

    public StrokeRenderer(final Stroke2 stroke, final byte sketchUsage) {
        pathType = stroke.pentip;
        addStroke(stroke, true);
    }

    /**
     * Each segment is drawn as one straight line. Endpoints are shifted by the origin and scaled
     * by baseScale times zoom, so start (110, 50) with origin (100, 40), baseScale 2 and zoom 1.5
     * lands at (30, 30). The width is scaled by zoom only, and a width of 0 counts as 1.
     */
    private void drawSegments(Canvas canvas, float x, float y, float zoom, int color) {
        ListIterator it = segments.listIterator();
        canvas.save();
        canvas.translate(x, y);
        paint.setPathEffect(null);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);
        paint.setStrokeJoin(Join.ROUND);
        paint.setStrokeCap(Cap.ROUND);
        float baseZoom = baseScale * zoom;

        while (it.hasNext()) {
            StrokeSegment seg = (StrokeSegment) it.next();
            float width = (0.0 == seg.width) ? 1.0f : (float) seg.width;
            width *= zoom;
            paint.setStrokeWidth(width);
            int c = color;

            // Integer.MIN_VALUE means use each segment's own color, with fully transparent black
            // drawn as opaque black.
            if (Integer.MIN_VALUE == color) {
                switch (seg.color) {
                    case 0x00000000:
                        c = 0xFF000000;
                        break;

                    default:
                        c = seg.color;
                        break;
                }
            }

            paint.setColor(c);

            int dx = originX;
            int dy = originY;
            float[] pts = new float[]{(seg.startX - dx) * baseZoom,
                    (seg.startY - dy) * baseZoom,
                    (seg.endX - dx) * baseZoom,
                    (seg.endY - dy) * baseZoom};
            canvas.drawLines(pts, paint);
        }

        canvas.restore();
    }

    /**
     * Erases pixels along the path using the CLEAR mode. The half-width is the path's scale (1 if
     * it is 0) plus dWidth, times zoom, and the stroke is twice that, so scale 1, width 2 and zoom
     * 1.5 give 4.5 and a 9-pixel stroke.
     */
    private void deletePath(Canvas canvas, final StrokePath path, final Matrix matrix, float x, float y, final float zoom, float dWidth) {
        float strokeScale = (0.0 == path.scale) ? 1f : (float) path.scale;
        strokeScale += dWidth;
        strokeScale *= zoom;
        Log.d("StrokeView", "[PENTOOL] deletePath entered....");

        paint.setPathEffect(null);
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
        paint.setStrokeWidth(strokeScale * 2);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Join.ROUND);
        paint.setStrokeCap(Cap.ROUND);

        final RectF bounds = new RectF();
        Path pathToDraw;
        // A caller matrix rebuilds the path from the untransformed one; otherwise the cached
        // transformed path is needed, and nothing is erased if updateGeometry has not made one.
        if (matrix != null) {
            pathToDraw = new Path(path.path);
            pathToDraw.offset(originX, originY);
            pathToDraw.transform(matrix);
        } else {
            if (null == path.transformed) {
                return;
            }
            pathToDraw = new Path(path.transformed);
        }

        pathToDraw.computeBounds(bounds, false);
        bounds.inset(-strokeScale / 2, -strokeScale / 2);

        canvas.save();

        if (x != 0 || y != 0) {
            canvas.translate(x, y);
        }

        canvas.clipRect(bounds);
        canvas.drawPath(pathToDraw, paint);
        canvas.restore();
    }

    /**
     * Draws one path at baseWidth times zoom; a color of Integer.MIN_VALUE uses the path's own
     * color, and type 1 paths are filled instead of stroked.
     */
    private void drawPath(final Canvas canvas, final StrokePath path, final Matrix matrix, float x, float y, float zoom, int color, float baseWidth) {
        float strokeScale = baseWidth * zoom;
        currentWidth = strokeScale;
        paint.setPathEffect(null);
        paint.setStrokeWidth(strokeScale);
        paint.setColor((Integer.MIN_VALUE == color) ? path.getColor() : color);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Join.ROUND);
        paint.setStrokeCap(Cap.ROUND);

        if (path.type == 1) {
            paint.setStyle(Style.FILL);
        } else {
            paint.setStyle(Style.STROKE);
        }

        Path transformed;

        if (null != matrix) {
            transformed = new Path(path.path);
            transformed.offset(originX, originY);
            transformed.transform(matrix);
        } else if (null == path.transformed) {
            // the untransformed path is only usable at the unscaled zoom level
            if (1 != this.zoom) {
                return;
            }

            transformed = new Path(path.path);
        } else {
            transformed = new Path(path.transformed);
        }

        // The clip is the path's bounds grown by half the stroke width, so the round edges and
        // caps are not cut off.
        transformed.computeBounds(scratchBounds, false);
        scratchBounds.inset(-strokeScale / 2, -strokeScale / 2);
        canvas.save();

        if (x != 0 || y != 0) {
            canvas.translate(x, y);
        }

        canvas.clipRect(scratchBounds);
        canvas.drawPath(transformed, paint);
        canvas.restore();
    }


    /**
     * isPdfView picks the smoothed path builder over the carry builder; pen tip 1 also builds a
     * pressure path into linePaths, and that path then becomes currentPath.
     */
    private void addStroke(final Stroke2 stroke, boolean isPdfView) {
        final int pentip = stroke.pentip;
        switch (getModeOrdinals()[drawMode.ordinal()]) {
            case 2:
                paint.setPathEffect(null);
                break;

            case 3:
                paint.setPathEffect(null);
                break;

            default:
                break;
        }

        complete = stroke.hasPage();
        timestamp = stroke.time;

        if (isPdfView) {
            currentPath = DocumentViewHelper.buildSmoothPath(stroke);
        } else {
            currentPath = DocumentViewHelper.buildPathWithCarry(stroke);
        }

        if (drawMode == DrawMode.Delete) {
            deletePaths.add(new StrokePath(this, currentPath, stroke.color, stroke.thickness, stroke.pentip));
        } else {
            paths.add(new StrokePath(this, currentPath, stroke.color, stroke.thickness, stroke.pentip));
        }

        if (pentip == 1) {
            currentPath = DocumentViewHelper.buildPressurePath(stroke);
            linePaths.add(new StrokePath(this, currentPath, stroke.color, stroke.thickness, stroke.pentip));
        }
    }

    /**
     * Rebuilds each transformed path from the origin and scale. The bounds come from currentPath
     * and are grown by twice currentWidth on every side, so a span from 10 to 50 with width 3
     * becomes 4 to 56.
     */
    private void updateGeometry() {
        float scale = baseScale * zoom;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        for (final ListIterator it = paths.listIterator(); it.hasNext(); ) {
            StrokePath path = (StrokePath) it.next();
            path.transform(originX, originY, matrix);
        }

        if (pathType == 1) {
            for (final ListIterator it = linePaths.listIterator(); it.hasNext(); ) {
                final StrokePath path = (StrokePath) it.next();
                path.transform(originX, originY, matrix);
            }
        }

        if (null != currentPath) {
            transformedPath = new Path();
            currentPath.offset(originX, originY, transformedPath);
            transformedPath.transform(matrix);
            transformedPath.computeBounds(bounds, false);
            bounds.inset(-currentWidth * 2.0f, -currentWidth * 2.0f);
        }

        dirty = false;
    }

    private static int[] getModeOrdinals() {
        int[] modeOrdinals = StrokeRenderer.modeOrdinals;

        if (null != modeOrdinals) {
            return modeOrdinals;
        }

        modeOrdinals = new int[DrawMode.values().length];

        try {
            modeOrdinals[DrawMode.Delete.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            modeOrdinals[DrawMode.Line.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {
        }

        try {
            modeOrdinals[DrawMode.Path.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {
        }

        StrokeRenderer.modeOrdinals = modeOrdinals;

        return modeOrdinals;
    }


    /**
     * Distance from the center of the widened bounds, truncated to a whole number, or -2 when
     * there is no current path; a point 3 to the right of and 4 below the center gives 5.
     */
    public final long distanceTo(float x, float y) {
        if (dirty) {
            updateGeometry();
        }

        if (null == transformedPath) {
            return -2L;
        }

        float dX = bounds.centerX() - x;
        float dY = bounds.centerY() - y;
        return (long) Math.sqrt(Math.pow(dX, 2) + Math.pow(dY, 2));
    }


    /**
     * Takes 50 evenly spaced samples per path, starting at 0 and excluding the end; a path of zero
     * length yields none. It rebuilds the geometry first when it is dirty.
     */
    public final ArrayList samplePoints() {
        if (dirty) {
            updateGeometry();
        }
        final ArrayList points = new ArrayList();
        for (final ListIterator it = paths.listIterator(); it.hasNext(); ) {
            final StrokePath p = (StrokePath) it.next();
            // transformed is filled by the updateGeometry call above, so the samples are in
            // offset, scaled coordinates; each point is wrapped with this renderer in a
            // StrokeHitTester.
            final PathMeasure measure = new PathMeasure(p.transformed, false);
            final float length = measure.getLength();
            final float increment = length / 50.0f;
            final float[] vector = new float[2];
            float distance = 0.0f;

            while (distance < length) {
                measure.getPosTan(distance, vector, null);
                StrokeHitTester test = new StrokeHitTester(this, vector[0], vector[1]);
                points.add(test);
                distance += increment;
            }
        }

        return points;
    }


    /**
     * Like setOrigin and setZoom, this marks the geometry dirty only when the value changes,
     * leaving the rebuild to the next draw or query.
     */
    public final void setBaseScale(float scale) {
        if (baseScale == scale) {
            return;
        }
        baseScale = scale;
        dirty = true;
    }

    public final void setOrigin(int originX, int originY) {
        if (this.originX != originX || this.originY != originY) {

            this.originX = originX;
            this.originY = originY;
            dirty = true;
        }
    }

    /**
     * Integer.MIN_VALUE asks every routine to use each stroke's own color.
     */
    public final void draw(Canvas canvas) {
        drawColored(canvas, Integer.MIN_VALUE);
    }

    public final void drawColored(Canvas canvas, int color) {
        if (null == canvas) {
            return;
        }
        if (dirty) {
            updateGeometry();
        }

        switch (getModeOrdinals()[drawMode.ordinal()]) {
            case 1:
                float zoom = this.zoom;
                StrokePath path;
                ListIterator it;
                // In Path mode each path's own color is passed, so the color argument has no
                // effect here; pen tip 0 draws the built paths, and other values draw linePaths.
                if (pathType == 0) {
                    it = paths.listIterator();
                } else {
                    it = linePaths.listIterator();
                }

                while (it.hasNext()) {
                    path = (StrokePath) it.next();
                    int c = path.getColor();
                    drawPath(canvas, path, null, 0, 0, zoom, c, path.width);
                }

                break;

            case 2:
                drawSegments(canvas, 0, 0, this.zoom, color);
                break;

            case 3:
                zoom = this.zoom;
                it = deletePaths.listIterator();
                while (it.hasNext()) {
                    StrokePath deletePath = (StrokePath) it.next();
                    deletePath.getColor();
                    deletePath(canvas, deletePath, null, 0, 0, zoom, deletePath.width);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Draws with a caller matrix instead of the cached geometry, so it skips the dirty check.
     * originX and originY translate the canvas, and the color is passed through, with
     * Integer.MIN_VALUE meaning each path's own color.
     */
    public final void drawTransformed(final Canvas canvas, final Matrix matrix, float originX, float originY, float zoom, int color) {
        if (null == canvas) {
            return;
        }

        switch (getModeOrdinals()[drawMode.ordinal()]) {
            case 1:
                ListIterator it;
                if (pathType == 0) {
                    it = paths.listIterator();
                } else {
                    it = linePaths.listIterator();
                }

                while (it.hasNext()) {
                    StrokePath path = (StrokePath) it.next();
                    drawPath(canvas, path, matrix, originX, originY, zoom, color, path.width);
                }

                break;

            case 2:
                drawSegments(canvas, originX, originY, zoom, color);
                break;

            case 3:
                Log.e("StrokeView", "[ADP601_SELECT] StrokeView::onDraw()::Delete");
                it = deletePaths.listIterator();
                while (it.hasNext()) {
                    StrokePath deletePath = (StrokePath) it.next();
                    deletePath(canvas, deletePath, matrix, originX, originY, zoom, deletePath.width);
                }
                break;

            default:
                break;
        }
    }

    public final void setHighlighted(boolean highlighted) {
        if(this.highlighted == highlighted) {
            return;
        }

        this.highlighted = highlighted;
    }

    /**
     * Region.setPath returns true when the region cut from the path by rect is not empty, so this
     * checks whether the current path's filled area overlaps rect in transformed coordinates.
     */
    public final boolean intersects(final Rect rect) {
        if (dirty) {
            updateGeometry();
        }
        if (null == transformedPath) {
            return false;
        }

        Region region = new Region();

        return region.setPath(transformedPath, new Region(rect));
    }

    /**
     * Returns the internal RectF itself, which updateGeometry overwrites in place.
     */
    public final RectF getBounds() {
        return bounds;
    }

    public final void setZoom(float zoom) {
        if (this.zoom != zoom) {
            this.zoom = zoom;
            dirty = true;
        }
    }

    /**
     * Only stored for the getters; drawing does not use these values.
     */
    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final boolean isHighlighted() {
        return highlighted;
    }

    public final boolean isComplete() {
        return complete;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * Rebuilds the geometry even when nothing is marked dirty, for example after currentWidth has
     * changed during a draw.
     */
    public final void refresh() {
        updateGeometry();
    }

}
