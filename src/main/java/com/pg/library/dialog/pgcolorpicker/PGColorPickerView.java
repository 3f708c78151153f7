/*
 * Draws a square holding every saturation and value of one hue by composing two gradient shaders.
 * The shaders are built lazily on the first draw. They are rebuilt after setHue or a size change
 * sets the paint back to null.
 */
package com.pg.library.dialog.pgcolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Saturation-value square for one hue: saturation grows from left to right and value falls from
 * top to bottom, as SaturationTouchListener reads them.
 */
public class PGColorPickerView extends View {
  /**
   * Null means the shaders must be rebuilt before the next draw.
   */
  private Paint paint;
  /**
   * HSV triple: slot 0 is the hue, and saturation and value stay at 1, so HSVToColor gives the
   * fully saturated, fully bright colour.
   */
  private final float[] color = { 1.0F, 1.0F, 1.0F };

  public PGColorPickerView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public PGColorPickerView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
  }

  /**
   * The shader is rebuilt on the next draw with the new hue.
   */
  public final void setHue(float paramFloat) {
    this.color[0] = paramFloat;
    this.paint = null;
    invalidate();
  }

  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The gradients span the measured size, so a new size needs new shaders.
    this.paint = null;
  }

  protected void onDraw(Canvas paramCanvas) {
    super.onDraw(paramCanvas);
    if (this.paint == null) {
      this.paint = new Paint();
      // Vertical white-to-black gradient: multiplying by it darkens every column toward black at
      // the bottom edge.
      Shader value = new LinearGradient(0.0F, 0.0F, 0.0F, getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
      // Horizontal white-to-hue gradient. Example: with hue 0 the top right is red times white,
      // which is red, and the whole bottom row multiplies to black.
      Shader saturation = new LinearGradient(0.0F, 0.0F, getMeasuredWidth(), 0.0F, Color.WHITE, Color.HSVToColor(this.color), Shader.TileMode.CLAMP);
      this.paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
    }
    paramCanvas.drawRect(0.0F, 0.0F, getMeasuredWidth(), getMeasuredHeight(), this.paint);
  }
}
