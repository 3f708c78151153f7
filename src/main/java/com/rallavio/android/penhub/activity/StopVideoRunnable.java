/*
 * Handler task that calls stopVideo, which resets the saved playback position and stops the video
 * view.
 */
package com.rallavio.android.penhub.activity;

final class StopVideoRunnable implements Runnable
{
	final VideoCommandHandler owner;
	StopVideoRunnable(VideoCommandHandler handler)
	{
		owner = handler;
	}

	@Override
	public final void run()
	{
		owner.stopVideo();
	}
}
