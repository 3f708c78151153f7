package com.rallavio.android.penhub.ui.graphics;

/**
 * Tests whether a point lies within 30 units of a stored point on both axes.
 * 
 */
public final class StrokeHitTester {

	final StrokeRenderer renderer;
	float x;
	float y;

	public StrokeHitTester(StrokeRenderer renderer, float x, float y) {
		this.renderer = renderer;
		this.x = x;
		this.y = y;
	}

	/**
	 * The bounds are strict, so a point exactly 30 away on either axis is outside.
	 */
	public final boolean contains(float px, float py) {
		return px > x - 30 && px < x + 30 && py > y - 30 && py < y + 30;
	}
}
