/*
 * Holds one built stroke path with its color, width and pen tip type, plus a copy that transform()
 * offsets and scales for display.
 */
package com.rallavio.android.penhub.ui.graphics;

import android.graphics.Matrix;
import android.graphics.Path;

final class StrokePath {
    final StrokeRenderer owner;
    Path transformed;
    Path path;
    int color;
    float width;
    double scale;
    int type;

    public StrokePath(StrokeRenderer owner, Path path, int color, float width, int type) {
        this.owner = owner;
        this.path = new Path();
        this.path.set(path);
        this.color = color;
        this.scale = 1.0;
        this.width = width;
        this.type = type;
    }

    /**
     * Two specific alpha-zero values are swapped for opaque ones so they stay visible: 0x00000000
     * becomes opaque black and 0x00FFFF00 becomes 0xFF00FF00; any other value is returned as
     * stored.
     */
    public final int getColor() {
        int c = color;

        switch (c) {
            case 0x00000000:
                c = 0xFF000000;
                break;

            case 0x00FFFF00:
                c = 0xFF00FF00;
                break;
        }

        return c;
    }


    /**
     * Builds a new transformed path on each call, offsetting before scaling, so the origin shift
     * is scaled too.
     */
    public final void transform(int  x, int  y, Matrix transform) {
        transformed = new Path();
        path.offset(x, y, transformed);
        transformed.transform(transform);
    }
}
