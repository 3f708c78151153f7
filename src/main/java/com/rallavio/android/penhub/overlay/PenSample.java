/*
 * Record holding a pen sample's four corner points, a status and an index, with rotation starting
 * at NONE in both constructors.
 */
package com.rallavio.android.penhub.overlay;

import android.graphics.PointF;
import com.rallavio.android.database.Record;

public final class PenSample implements Record
{
	/**
	 * Public and mutable; the full constructor keeps the caller's PointF objects rather than
	 * copying them.
	 */
	public PointF pointA, pointB, pointC, pointD;
	public short status, index;
	public Rotation rotation;
	
	public PenSample(PointF pointA, PointF pointB, PointF pointC, PointF pointD, short status, short index)
	{
		super();
		this.pointA = pointA;
		this.pointB = pointB;
		this.pointC = pointC;
		this.pointD = pointD;
		this.status = status;
		this.index = index;
		this.rotation = Rotation.NONE;
	}

	/**
	 * Default sample: all four points at (0,0), status and index 0.
	 */
	public PenSample()
	{
		super();
		this.pointA = new PointF(0,0);
		this.pointB = new PointF(0,0);
		this.pointC = new PointF(0,0);
		this.pointD = new PointF(0,0);
		this.status = 0;
		this.index = 0;
		this.rotation = Rotation.NONE;
	}
}
