package com.pg.library.dialog.pgcolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Button that tracks its press state and keeps paint settings that are applied lazily during
 * drawing.
 */
public class TitleBitmapButton extends Button {
  int color = -1;
  Context context;
  Paint paint; Rect bounds;
  float textSize = 10.0F;
  float textScaleX = 1.0F;
  Typeface typeface = Typeface.DEFAULT;
  String text = "";
  private boolean selected;
  int pressed = 0;
  int pressOffset = 0;
  int padding = 10;
  /**
   * Set when color or text settings change; the next draw copies them into the paint.
   */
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
    this.bounds = new Rect(getLeft(), getTop(), getRight(), getBottom());
  }

  public boolean isSelected() {
    return this.selected;
  }

  public void onDraw(Canvas paramCanvas) {
    super.onDraw(paramCanvas);
    int width = getWidth();
    int height = getHeight();
    this.bounds.set(0, 0, width, height);
    // The settings are copied into the paint once per change, not on every draw.
    if (this.dirty == true) {
      this.paint.setColor(this.color);
      this.paint.setTextScaleX(this.textScaleX);
      this.paint.setTextSize(this.textSize);
      this.paint.setTypeface(this.typeface);
      this.dirty = false;
    }

    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setStrokeWidth(2.0F);
    paramCanvas.drawRect(this.bounds, this.paint);
  }

  /**
   * Action 0 is a press and 1 a release. A press sets black (-16777216 = 0xFF000000) and a release
   * sets white (-1), unless the button is selected.
   */
  public boolean onTouchEvent(MotionEvent paramMotionEvent) {
    boolean result = super.onTouchEvent(paramMotionEvent);
    switch (paramMotionEvent.getAction()) {
    case 0:
      if (!this.selected) {
        this.pressed = 1;
        this.dirty = true;
        this.color = -16777216;
      }
      break;
    case 1:
      if (!this.selected) {
        this.pressed = 0;
        this.dirty = true;
        this.color = -1;
      }
      break;
    }

    invalidate();
    // The event is always consumed, whatever the superclass returned, and every event triggers a
    // redraw.
    return true;
  }
}
