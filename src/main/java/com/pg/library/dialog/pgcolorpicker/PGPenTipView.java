/*
 * Preview view that fills its whole area with the current color. setColor stores the color and
 * invalidates so that onDraw repaints. The size is set only by resetSize and read by getSize, and
 * drawing does not depend on it.
 */
package com.pg.library.dialog.pgcolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PGPenTipView extends View {
  private Paint paint;
  private float size = 0.0F;
  private int color = 0xFF000000;

  public PGPenTipView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    initPaint();
  }

  public PGPenTipView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
    initPaint();
  }

  private void initPaint() {
    if (this.paint == null) {
      this.paint = new Paint();
      this.paint.setColor(this.color);
      this.paint.setDither(true);
      this.paint.setAntiAlias(true);
    }
  }

  public final float getSize()
  {
    return this.size;
  }

  /**
   * Sets the fixed size that PositiveClickListener reads; the redraw does not change, because
   * onDraw ignores size.
   */
  public final void resetSize()
  {
    this.size = 17.5F;
    invalidate();
  }

  public final void setColor(int paramInt) {
    this.color = paramInt;
    invalidate();
  }

  public final int getColor()
  {
    return this.color;
  }

  protected void onDraw(Canvas paramCanvas) {
    super.onDraw(paramCanvas);
    paramCanvas.drawColor(this.color);
  }
}
