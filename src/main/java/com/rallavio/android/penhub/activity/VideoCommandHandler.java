/*
 * Acts on command strings that arrive with a value. One code plays an audio file from external
 * storage with its own MediaPlayer. Several codes drive the activity's video view through tasks
 * posted to the activity handler, one sets a pen color, and one runs the activity's link action.
 * Video state is shared with the posted tasks through the activity's playbackPosition and
 * videoView fields.
 */
package com.rallavio.android.penhub.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import com.rallavio.android.penhub.penlinker.ActionListener;

public final class VideoCommandHandler
    implements ActionListener
{
	final StreamingViewerActivity activity;
	/**
	 * Audio player for command 100; it is released and replaced on each new audio command.
	 */
	private MediaPlayer player;
	/**
	 * Holds the value of the most recent command of any code, not only media paths; unknown codes
	 * still update it.
	 */
	public String lastMediaPath;
	
    public VideoCommandHandler(StreamingViewerActivity activity)
    {
        this.activity = activity;
        player = null;
    }

    public final void resumeVideo()
    {
    	activity.videoView.seekTo(activity.playbackPosition);
        if(activity.videoView != null)
            activity.videoView.start();
    }

    @Override
    public final void onAction(String cmd, String value)
    {
        lastMediaPath = value;
        if(cmd.equals("100"))
            try
            {
                // The value is treated as a path relative to external storage; any failure in
                // setup or start is caught and printed, and player stays the newly created
                // instance.
                String url = Environment.getExternalStorageDirectory() + "/" + value;
                Log.d("StreamingViewerActivity", "[Penlinker] PlayAudio() - url " + url);
                // The previous player is released first; an exception during release is printed,
                // and a new player is still created.
                if(player != null)
                    try
                    {
                        player.release();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                player = new MediaPlayer();
                player.setDataSource(url);
                player.prepare();
                player.start();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        else
        if(cmd.equals("200"))
        {
            final String videoUrl = Environment.getExternalStorageDirectory() + "/" + value;
            activity.handler.post(new VideoPlaybackRunnable(this, videoUrl));
        } else
        if(cmd.equals("201"))
            activity.handler.post(new PauseVideoRunnable(this));
        else
        if(cmd.equals("202"))
            activity.handler.post(new ResumeVideoRunnable(this));
        else
        if(cmd.equals("203"))
            activity.handler.post(new StopVideoRunnable(this));
        else
        if(cmd.equals("204"))
            activity.handler.post(new ShowImageRunnable(this));
        else
        if(cmd.equals("300"))
        {
            // parseColor throws IllegalArgumentException for an unknown value, and the command is
            // then ignored.
            int color;
            try
            {
                color = Color.parseColor(value);
            }
            catch(IllegalArgumentException e)
            {
                return;
            }
            // overlayMode selects whether penColorUp or penColor changes. Both colors are sent
            // together either way.
            if(activity.overlayMode)
            	activity.penColorUp = color;
            else
            	activity.penColor = color;
            // Both colors are sent together, whichever one overlayMode selected.
            activity.penConnection.setPreferredPen(activity.penType, activity.penColor, activity.penColorUp, activity.penThickness);
        }
        else
        if(cmd.equals("400"))
            StreamingViewerActivity.performLinkAction(activity);
    }

    /**
     * Resets the saved position so that a later resume or playback starts from the beginning.
     */
    public final void stopVideo()
    {
    	activity.playbackPosition = 0;
        activity.videoView.stopPlayback();
    }

    /**
     * Posts the task instead of running it directly, so calls from tasks already on the handler
     * add one more hop.
     */
    public final void showImageView()
    {
        activity.handler.post(new StopVideoAndShowImageRunnable(this));
    }

}
