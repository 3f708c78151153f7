/*
 * Switches from the stroke view to the video view and plays the given URL. It attaches a media
 * controller, sets the URI, seeks to the saved position and registers the prepared and completion
 * listeners before starting.
 */
package com.rallavio.android.penhub.activity;

import android.net.Uri;
import android.view.View;
import android.widget.MediaController;

final class VideoPlaybackRunnable implements Runnable
{
	final VideoCommandHandler owner;
    private final String videoUrl;

    VideoPlaybackRunnable(VideoCommandHandler handler, String s)
    {
        owner = handler;
        videoUrl = s;
    }

    @Override
    public final void run()
    {
        owner.activity.videoView.setVisibility(View.VISIBLE);
        owner.activity.penStrokeView.setVisibility(View.GONE);
        MediaController mediaController = new MediaController(owner.activity);
        owner.activity.videoView.setMediaController(mediaController);
        owner.activity.videoView.setVideoURI(Uri.parse(videoUrl));
        owner.activity.videoView.requestFocus();
        // Seeking to playbackPosition continues from where a pause saved it; stopVideo sets it to
        // 0.
        owner.activity.videoView.seekTo(owner.activity.playbackPosition);
        owner.activity.videoView.setOnPreparedListener(new VideoPreparedListener(owner));
		owner.activity.videoView.setOnCompletionListener(new VideoCompletionListener(owner));
        owner.resumeVideo();
    }
}
