/*
 * Holds four corner points in a fixed slot order, built either from four separate points or from a
 * rectangle's edges. The named corner accessors hide that order, and Homography reads corners only
 * through them.
 */
package com.rallavio.android.penhub.overlay;

import android.graphics.PointF;
import android.graphics.RectF;

public final class Quad
{
	public final byte 
	indexA = 0,
	indexB = 3;
	
	/**
	 * Slot order is top-left 0, bottom-left 1, top-right 2, bottom-right 3, since indexA is 0 and
	 * indexB is 3.
	 */
	private PointF[] corners = new PointF[4];
			
	private float tolerance = 0.01f;		
	
	/**
	 * Keeps the given PointF objects themselves, so later changes to them show through the
	 * accessors; A is top-left, B top-right, C bottom-left, D bottom-right.
	 */
	public Quad(PointF pointA, PointF pointB, PointF pointC, PointF pointD) 
	{		
		corners[indexA] = pointA;
		corners[2] = pointB;
		corners[1 - indexA] = pointC;
		corners[indexB] = pointD;	
		tolerance = 0.0f;
	}
		
	public Quad(RectF rectangle)
	{
		// Corners come from the left/right and top/bottom edges, giving an axis-aligned quad.
		corners[indexA] = new PointF(rectangle.left, rectangle.top);
		corners[2] = new PointF(rectangle.right, rectangle.top);
		corners[1 - indexA] = new PointF(rectangle.left, rectangle.bottom);
		corners[indexB] = new PointF(rectangle.right, rectangle.bottom);
	}			
	
	public final PointF topLeft() 
	{
		return corners[indexA];
	}

	public final PointF topRight() 
	{
		return corners[2];
	}

	public final PointF bottomLeft() 
	{
		return corners[1 - indexA];
	}

	public final PointF bottomRight() 
	{
		return corners[indexB];
	}	
	
	/**
	 * Static, so shared by every Quad; slots starts as five null entries.
	 */
	public static int counter = 0;
	public static boolean inverted = false;
	public static boolean calibrated = false;
    public static Marker[] slots = new Marker[5];
}
