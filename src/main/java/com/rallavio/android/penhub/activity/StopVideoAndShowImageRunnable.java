/*
 * Stops playback and hides the video view only when it is visible, then shows the stroke view in
 * either case.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

final class StopVideoAndShowImageRunnable implements Runnable
{
	final VideoCommandHandler owner;

    StopVideoAndShowImageRunnable(VideoCommandHandler handler)
    {
        owner = handler;
    }

    @Override
    public final void run()
    {
        if(owner.activity.videoView.getVisibility() == View.VISIBLE)
        {
            // stopVideo also resets the saved playback position to 0.
            owner.stopVideo();
            owner.activity.videoView.setVisibility(View.GONE);
        }
        owner.activity.penStrokeView.setVisibility(View.VISIBLE);
    }
}
