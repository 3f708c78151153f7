/*
 * Orientation values; PenSample starts each instance at NONE.
 */
package com.rallavio.android.penhub.overlay;

public enum Rotation 
{
	NONE, NORMAL, ROTATE_90, ROTATE_180, ROTATE_270
}
