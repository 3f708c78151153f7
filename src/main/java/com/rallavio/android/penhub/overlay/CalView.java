/*
 * Draws a full-screen calibration target: a circle with a cross through it, placed near one corner
 * chosen by the DrawState and inset by circleSize from the edges. onSizeChanged records the view
 * size and builds the first path. For START through GOT_RTP, onDraw clears to white, rebuilds the
 * path and draws it, moving the target from top-left to bottom-left, top-right and then
 * bottom-right. GOT_RBP clears the view and sets the state back to NONE.
 */
package com.rallavio.android.penhub.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class CalView extends View
{
	private Context context = null;
	private Paint paint = null;
	private Path path = null;
	private int viewHeight = 0;
	private int viewWidth = 0;
	/**
	 * Target diameter in pixels, and also how far each target centre sits from the nearest view
	 * edges.
	 */
	private int circleSize = 100;
	private int savedWidth = 0;
	private int savedHeight = 0;
	private DrawState state = DrawState.NONE;
	
	public CalView(Context context) 
	{
		super(context);
		this.context = context;
		initPaint();
	}
	
	public CalView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		initPaint();
	}

	private void initPaint() 
	{			
		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.BLACK);
	}
	
	/**
	 * Replaces path with a circle of radius circleSize/2 around (x, y) and a horizontal and a
	 * vertical stroke across its diameter; with 100 the strokes run from x-50 to x+50 and y-50 to
	 * y+50.
	 */
	private void buildCross(int x, int y)
	{	
		path = new Path();
		path.addCircle(x, y, this.circleSize/2, Path.Direction.CCW);
		
		path.moveTo(x-this.circleSize/2, y);
		path.lineTo(x+this.circleSize/2, y);
		path.moveTo(x, y-this.circleSize/2);
		path.lineTo(x, y+this.circleSize/2);
	}
	
	/**
	 * Only stores the state; onDraw reads it on the next draw pass.
	 */
	public final void setDrawState(DrawState state)
	{
		this.state = state;
	}
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	// Nothing is drawn until onSizeChanged has supplied a non-zero width and height.
    	if(viewHeight != 0 && viewWidth != 0)
    	{	    	
    		// START also needs the path that onSizeChanged builds.
    		if (state == DrawState.START && path != null)
    		{
    			canvas.drawColor(Color.WHITE);
    			buildCross(this.circleSize, this.circleSize);
    			canvas.drawPath(this.path, this.paint);
    		}
    		else if (state == DrawState.GOT_LTP)
    		{
    			canvas.drawColor(Color.WHITE);
    			buildCross(this.circleSize, viewHeight-this.circleSize);
    			canvas.drawPath(this.path, this.paint);
    		}
    		else if (state == DrawState.GOT_LBP)
    		{
    			canvas.drawColor(Color.WHITE);
    			buildCross(viewWidth-this.circleSize, this.circleSize);
    			canvas.drawPath(this.path, this.paint);
    		}
    		else if (state == DrawState.GOT_RTP)
    		{
    			canvas.drawColor(Color.WHITE);
    			// For a 1080x1920 view this centres the target at (980, 1820).
    			buildCross(viewWidth-this.circleSize, viewHeight-this.circleSize);
    			canvas.drawPath(this.path, this.paint);
    		}
    		else if (state == DrawState.GOT_RBP)
    		{
    			//final calibration point, change state to NONE
    			state = DrawState.NONE;
    			canvas.drawColor(Color.WHITE);
    		}    		
    	}
    	
    }   
    
    @Override
    protected void onSizeChanged(int width, int height, int origWidth, int origHeight)
    {   	
    	this.viewWidth = width;
    	this.viewHeight = height;
    	this.savedWidth = width;
    	this.savedHeight = height;    	
    	
   		// Builds the top-left target so that START has a path once the size is known.
   		buildCross(this.circleSize, this.circleSize);
    }
}
