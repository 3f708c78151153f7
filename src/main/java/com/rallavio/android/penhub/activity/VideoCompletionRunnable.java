/*
 * Handler task posted on video completion; calls showImageView through the listener's handler
 * reference.
 */
package com.rallavio.android.penhub.activity;

final class VideoCompletionRunnable implements Runnable
{
	final VideoCompletionListener owner;

    VideoCompletionRunnable(VideoCompletionListener listener)
    {
        owner = listener;
    }

    @Override
    public final void run()
    {
        owner.owner.showImageView();
    }
}
