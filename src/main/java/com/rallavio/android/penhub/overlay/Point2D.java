/*
 * Mutable double-precision point, the result type of Homography.project.
 */
package com.rallavio.android.penhub.overlay;

public final class Point2D 
{
	public double x = 0, y = 0;
	
	public Point2D(double x, double y) 
	{
		super();
		this.x = x;
		this.y = y;
	}
}
