/*
 * Draws a preview of a pen tip centered in the view: an outlined circle, drawn with a 1-pixel
 * stroke, with a fixed 25-pixel diameter and a filled disc inside it. The disc's diameter is the
 * thickness set by setThickness, and both shapes use the color set by setColor. Each setter stores
 * its value and invalidates, and onDraw applies them.
 */
package com.rallavio.android.penhub.ui.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class PGPenTipView extends View {
	/**
	 * Diameter of the inner disc; 0 is turned into 1 on the next draw and stays 1 until
	 * setThickness is called again.
	 */
	private float innerWidth = 0;
	private float outerDiameter = 25;
	/* Canvas */
	private Paint fillPaint;
	private Paint strokePaint;
	private Path tipPath = null;

	private float centerX;
	private float centerY;
	private int color = Color.BLACK;
	
	public PGPenTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
	
	public PGPenTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
    	if ( fillPaint == null ) {
			fillPaint = new Paint();
			fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setStrokeJoin(Paint.Join.ROUND); // default: MITER
			fillPaint.setStrokeCap(Paint.Cap.ROUND); // default: BUTT
			fillPaint.setStrokeWidth(1);
			fillPaint.setPathEffect(new CornerPathEffect(5));
			fillPaint.setColor(Color.BLACK);
		}
		
		if ( strokePaint == null ) {
			strokePaint = new Paint();
			strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeJoin(Paint.Join.ROUND); // default: MITER
			strokePaint.setStrokeCap(Paint.Cap.ROUND); // default: BUTT
			strokePaint.setStrokeWidth(1);
			strokePaint.setPathEffect(new CornerPathEffect(5));
			strokePaint.setColor(Color.BLACK);
		}
		
		tipPath = new Path();
    }

	public final void setThickness(float strokeWidth) {
		innerWidth = strokeWidth;
		invalidate();
	}
	
	public final void setColor(int penTipColor) {
		color = penTipColor;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Both paints are recolored on every draw, so setColor only needs to invalidate.
		fillPaint.setColor(color);
		strokePaint.setColor(color);

		// getWidth() / 2 is integer division, so an odd width of 25 gives a center of 12, not
		// 12.5.
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;

		if (innerWidth == 0)
			innerWidth = 1;

		// Draw tip of pen
		// draw Outer
		canvas.drawCircle(centerX, centerY, outerDiameter / 2, strokePaint);
		
		// draw inner
		canvas.drawCircle(centerX, centerY, innerWidth / 2, fillPaint);
	}
}
