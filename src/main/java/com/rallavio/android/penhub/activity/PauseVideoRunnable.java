/*
 * Saves the video view's current position into playbackPosition before pausing, so a later resume
 * can seek back to it.
 */
package com.rallavio.android.penhub.activity;

final class PauseVideoRunnable implements Runnable
{
	final VideoCommandHandler owner;

    PauseVideoRunnable(VideoCommandHandler handler)
    {
        owner = handler;
    }

    @Override
    public final void run()
    {
    	owner.activity.playbackPosition = owner.activity.videoView.getCurrentPosition();
        owner.activity.videoView.pause();
    }
}
