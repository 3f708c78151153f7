/*
 * A toggle button that keeps its own selected flag and a Paint. The paint's color, text size,
 * scale and typeface are reapplied in onDraw only after a change marks them dirty. Touch events
 * and setSelected pick the color: black while pressed or selected, white otherwise.
 */
package com.rallavio.android.penhub.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ToggleButton;

public class ColorTableButton extends ToggleButton {
    Context context;
    Paint paint;
    int color = Color.WHITE;
    float textSize = 10.0f;
    float textScaleX = 1.0f;
    Typeface typeface = Typeface.DEFAULT;
    /**
     * isSelected and setSelected read and write only this flag.
     */
    private boolean selected;

    String text = "";

    /**
     * Set to 1 while a press is down on an unselected button, and back to 0 after release.
     */
    int state = 0;
    int flag = 0;
    int level = 10; 
    boolean dirty = false;
    
    public ColorTableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setTextScaleX(textScaleX);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        selected = false;
    }
    
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Copying the fields only when dirty avoids resetting the paint on every frame.
        if (dirty) {
            paint.setColor(color);
            paint.setTextScaleX(textScaleX);
            paint.setTextSize(textSize);
            paint.setTypeface(typeface);
            dirty = false;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A selected button stays black; only an unselected one shows the pressed color.
            if(!selected) {
                state = 1;
                dirty = true;
                color = Color.BLACK;
            }
            break;
        case MotionEvent.ACTION_UP:
            if(!selected) {
                state = 0;
                dirty = true;
                color = Color.WHITE;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            break;
        case MotionEvent.ACTION_MOVE:
            break;
        }
        // Every event redraws, and returning true consumes it, including cancel and move.
        invalidate();
        return true;
    }
    
    /**
     * Does not call super.setSelected or invalidate; the new color reaches the paint at the next
     * draw.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if(this.selected) {
            dirty = true;
            color = Color.BLACK;
        } else {
            dirty = true;
            color = Color.WHITE;
        }
    }
}
