/*
 * Mutable display state of one stroke: a change mode, an erased index, a colour defaulting to
 * black, and x and y scale factors.
 */
package com.minobex.document.model;

import android.graphics.Color;

public final class Stroke
{
    StrokeChange mode;
    public int erasedIndex = 0;
    public int color = Color.BLACK;
    public float scaleX = 1f;
    public float scaleY = 1f;
    
    public Stroke(){
    }
    
    public final void erase(int idx){
        this.mode = StrokeChange.ERASED;
        erasedIndex = idx;
    }
    
    public final void setMode(StrokeChange m){
        // Only NORMAL is stored; ERASED is set through erase.
        if (m == StrokeChange.NORMAL) mode = m;
    }
}
