package com.rallavio.android.penhub.ui.graphics;

/**
 * How a stroke's paths are rendered.
 */
public enum DrawMode {
    /**
     * StrokeRenderer maps these by name to switch cases 1 to 3, so reordering the constants does
     * not change behaviour.
     */
    Path, Line, Delete
}
