/*
 * Handler task that calls resumeVideo, which seeks to the saved playback position and starts the
 * video view.
 */
package com.rallavio.android.penhub.activity;

final class ResumeVideoRunnable implements Runnable
{
	final VideoCommandHandler owner;

    ResumeVideoRunnable(VideoCommandHandler handler)
    {
        owner = handler;
    }

    @Override
    public final void run()
    {
        owner.resumeVideo();
    }
}
