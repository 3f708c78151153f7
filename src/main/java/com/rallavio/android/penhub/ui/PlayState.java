/*
 * Playback states of PagePlayer; each pause records what caused it.
 */
package com.rallavio.android.penhub.ui;

public enum PlayState 
{
	None,
	Play,
	Stop,
	PauseByUser,
	PauseBySystem
}
