/*
 * Kinds of change that a Stroke's mode field can record.
 */
package com.minobex.document.model;

public enum StrokeChange {
    NORMAL,
    ERASED,
    COLOR_CHANGED,
    THICK_CHANGED,
    SCALE_CHANGED;
}
