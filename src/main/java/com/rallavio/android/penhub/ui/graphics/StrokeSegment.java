/*
 * Holds one colored line segment for StrokeRenderer's Line mode, with endpoints given before the
 * origin offset and scaling.
 */
package com.rallavio.android.penhub.ui.graphics;

final class StrokeSegment {
    int color;
    float startX, startY, endX, endY;
    double width;

    StrokeSegment() {
    }
}
