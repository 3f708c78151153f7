package com.rallavio.android.penhub.overlay;

/**
 * A pen point mapped into view coordinates; callers shift and scale it in place.
 */
public final class MappedPoint 
{
	public double x = 0, y = 0;
	
	public MappedPoint(double x, double y) 
	{
		super();
		this.x = x;
		this.y = y;
	}
}
