/*
 * Plays audio through one MediaPlayer held in a static field, so every instance and the static
 * queries see the same player. Code that replaces or releases it synchronizes on the AudioPlayer
 * class, and PlaybackTask takes the same lock while it reads the player. pause records the
 * position that resume needs, playFile swaps in a player for a new file, and stop releases it.
 * prepareSample copies a bundled sample from the assets when it is missing and test-prepares it
 * once per instance.
 */
package com.rallavio.android.penhub.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.rallavio.android.penhub.AppPaths;
import com.minobex.util.ErrorReporter;
import com.minobex.util.FileUtils;

import java.io.File;
import java.io.IOException;

public final class AudioPlayer
{	
	private Context context = null;
	/**
	 * Shared by all instances; null before any file loads, after stop, and after a failed
	 * playFile.
	 */
	private static MediaPlayer player = null;
	/**
	 * Set by pause and cleared by playFile and resume; resume acts only while it is above zero, so
	 * a pause at position 0 cannot be resumed.
	 */
	private int position = 0;
	
	private Object lock = new Object();
	private boolean sampleChecked = false;
	private boolean sampleReady = true;
	
	public AudioPlayer(Context context)
	{	
		this.context = context;
	}
	
	public static boolean isPlaying()
	{		
		boolean ret = false;
		
		if(player != null)
		{
			try 
			{
				ret = player.isPlaying();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return ret;	
	}
	
	public static int getPosition()
	{
		if(player == null) return 0;
		else return player.getCurrentPosition();
	}
	
	public final void pause()
	{		
		if(player != null && isPlaying())
		{
			player.pause();
			position = player.getCurrentPosition();
		}
	}
	
	/**
	 * Returns false and leaves no player when the file is missing or any step throws. startTime is
	 * in milliseconds and is applied after start, so 5000 begins five seconds in.
	 */
	public final boolean playFile(String path, int startTime)
	{
		boolean ret = false;
				
		synchronized (AudioPlayer.class) 
		{
			try 
			{
				if(player != null) player.release();
				player = null;
				
				if(new File(path).exists())
				{
					position = 0;
					
					player = new MediaPlayer();
	    			player.setLooping(false);	    			
	    			player.setDataSource(path);
	    			player.prepare();
	    			player.start();
	    			
	    			if(startTime > 0)
	    			{
	    				player.seekTo(startTime);
	    				ErrorReporter.traceSeek();
	    			}
					
	    			ret = true;
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				
				if(player != null) player.release();
				player = null;
			}
		}
				
			
		return ret;
	}
	
	public final void resume()
	{
		if(player != null && position > 0)
		{			
			player.start();
			position = 0;
		}
	}
	
	
	public final void stop()
	{
		synchronized (AudioPlayer.class) 
		{
			try
			{
				if(isPlaying()) player.stop();
			}
			finally{
				if(player != null)
				{
					player.release();
					player = null;
				}
			}
		}
	}
	
	public final void release()
	{
		stop();
		lock = null;
	}
	
	/**
	 * The check runs once per instance, and later calls only return the cached result, which suits
	 * PlaybackTask calling this on every run. sampleReady starts true and turns false only on a
	 * failed copy or prepare.
	 */
	public final boolean prepareSample()
	{
		if(!sampleChecked)
		{
			String path = AppPaths.sampleAudioPath;
			File file = new File(path);
			
			if(!file.exists())
			{				
				AssetManager manager = context.getResources().getAssets();
				
				try 
				{
					if(FileUtils.writeStreamToDir(manager.open("audio/sample.wma"), file.getParent(), file.getName()) == null) sampleReady = false;
				} 
				catch (IOException e) 
				{					
					sampleReady = false;
					e.printStackTrace();
				}				
			}
			
			if(file.exists())
			synchronized (AudioPlayer.class)
			{
				if(player != null) player.release();
				player = new MediaPlayer();				
    			player.setLooping(false);	    			
    			
    			try 
    			{
					player.setDataSource(path);
					player.prepare();
				} 
    			catch (Exception ex) 
    			{					
					sampleReady = false;
					ex.printStackTrace();
				}
			}
			
			sampleChecked = true;
		}
		
		return sampleReady;
	}
}
