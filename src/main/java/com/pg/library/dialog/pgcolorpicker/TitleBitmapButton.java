/*
 * Button subclass that draws a 2-pixel outline on top of normal button drawing. Touch handling
 * records a pressed state and an outline color in fields and marks them dirty. onDraw copies those
 * fields into the Paint only when they are dirty, then strokes the rectangle.
 */
package com.pg.library.dialog.pgcolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class TitleBitmapButton extends Button {
  int color = Color.WHITE;
  Context context;
  Paint paint; Rect bounds;
  float textSize = 10.0F;
  float textScaleX = 1.0F;
  Typeface typeface = Typeface.DEFAULT;
  String text = "";
  /**
   * Private and only ever set to false, so the touch color changes always apply.
   */
  private boolean selected;
  int pressed = 0;
  int pressOffset = 0;
  int padding = 10;
  boolean dirty = false;

  public TitleBitmapButton(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
    this.context = paramContext;
    initPaint();
  }

  public TitleBitmapButton(Context paramContext) {
    super(paramContext);
    this.context = paramContext;
    initPaint();
  }

  private void initPaint() {
    this.paint = new Paint();
    this.paint.setColor(this.color);
    this.paint.setAntiAlias(true);
    this.paint.setTextScaleX(this.textScaleX);
    this.paint.setTextSize(this.textSize);
    this.paint.setTypeface(this.typeface);
    this.selected = false;
    // The layout edges are still zero at construction; onDraw resets the rectangle to the current
    // size on every frame.
    this.bounds = new Rect(getLeft(), getTop(), getRight(), getBottom());
  }

  /**
   * Reports this class's own flag instead of the View selection state.
   */
  public boolean isSelected() {
    return this.selected;
  }

  public void onDraw(Canvas paramCanvas) {
    super.onDraw(paramCanvas);
    int width = getWidth();
    int height = getHeight();
    this.bounds.set(0, 0, width, height);
    // Reapplies color and text settings only after a touch changed them, not on every frame.
    if (this.dirty) {
      this.paint.setColor(this.color);
      this.paint.setTextScaleX(this.textScaleX);
      this.paint.setTextSize(this.textSize);
      this.paint.setTypeface(this.typeface);
      this.dirty = false;
    }

    // Style and stroke width are set on every frame, so the outline is a 2-pixel stroke whether or
    // not the dirty branch ran.
    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setStrokeWidth(2.0F);
    paramCanvas.drawRect(this.bounds, this.paint);
  }

  /**
   * A press sets black and a release sets white, unless the button is selected.
   */
  public boolean onTouchEvent(MotionEvent paramMotionEvent) {
    // Calls super first so the normal click handling, and with it the swatch's click listener,
    // still runs.
    boolean result = super.onTouchEvent(paramMotionEvent);
    switch (paramMotionEvent.getAction()) {
    case MotionEvent.ACTION_DOWN:
      if (!this.selected) {
        this.pressed = 1;
        this.dirty = true;
        this.color = Color.BLACK;
      }
      break;
    case MotionEvent.ACTION_UP:
      if (!this.selected) {
        this.pressed = 0;
        this.dirty = true;
        this.color = Color.WHITE;
      }
      break;
    }

    invalidate();
    // Returns true for every event, so the button keeps getting the whole gesture even when super
    // returned false.
    return true;
  }
}
