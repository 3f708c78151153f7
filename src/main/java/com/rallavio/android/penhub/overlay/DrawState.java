/*
 * Calibration progress states that select which target CalView draws.
 */
package com.rallavio.android.penhub.overlay;

public enum DrawState
{
	NONE,
	START,
	GOT_LTP,
	GOT_LBP,
	GOT_RTP,
	GOT_RBP,
	DONE
}
