/*
 * Replays the strokes of one page, either alone (Page mode) or within a Document2 (Document mode),
 * together with its audio. preparePage or prepareDocumentPage picks the mode and clears the
 * playback state. startPlayback or resumePlayback then schedules a PlaybackTask every 250 ms,
 * which advances location through moveTo and moveBy and reports to the StrokeCallback. seekTo and
 * playFrom rebuild location from its base time and set seeking, which the next task run clears.
 */
package com.rallavio.android.penhub.ui;

import android.content.Context;

import com.minobex.document.Document2;
import com.minobex.document.model.Page;
import com.minobex.document.model.PlaybackState;
import com.minobex.util.ErrorReporter;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public final class PagePlayer
{
	Context context = null;
	Document2 document;
	Page page, pageRef;
	/**
	 * Current playback position; null until the first seek or task run, and set back to null by
	 * resetState.
	 */
	PlaybackState location;
	AudioPlayer audioPlayer;
	
	private Timer timer = null;
	private PlayState state;
	private PlayMode mode;
	
	/**
	 * Set by seekTo and playFrom; the next PlaybackTask run skips its advance and callbacks while
	 * it is set, then clears it.
	 */
	boolean seeking = false;
	/**
	 * Makes the sample check and error message in PlaybackTask run once per prepare.
	 */
	boolean errorShown = false;
	
	StrokeCallback listener = null;		
	
	public PagePlayer(Context context)
	{
		this.context = context;
		audioPlayer = new AudioPlayer(this.context);
		
		this.state = PlayState.None;
	}
	
	/**
	 * mode must be set by preparePage or prepareDocumentPage first, since switching on a null enum throws. In
	 * Document mode an IOException counts as no advance.
	 */
	boolean moveTo(PlaybackState start, long interval)
	{
		boolean advanced = false;
		
		switch(mode)
		{
		case Page:
			
			advanced = page.getNextStrokeFrom(page.getTotalTime(), start, interval, true, page.getPageAddress());
			break;
			
		case Document:
			
			try 
			{
				advanced = document.advanceAudioPlayback(page.getPageAddress(), start, interval);
			} 
			catch (IOException e) 
			{
			}
			break;
		}
		
		return advanced; 
	}
	
	/**
	 * A negative newTime seeks to the page itself instead of to a play time; PlaybackTask passes
	 * -1 for this on its first run. In Document mode an IOException counts as no move.
	 */
	boolean moveBy(long newTime, PlaybackState current)
	{
		boolean moved = false;
		
		switch(mode)
		{
		case Page:
			
			moved = newTime >= 0 ? page.seekByPlayTime(newTime, current) : page.seekByPage(current);
			break;
			
		case Document:
			
			try 
			{
				if(newTime >= 0)
				{
					moved = document.seekByPlayTime(page.getPageAddress(), newTime, current);
				}
				else
				{
					// Loads the page from the document by the current page's address; a null
					// result counts as no move.
					Page page = document.getPage(this.page.getPageAddress());
					moved = page != null ? page.seekByPage(current) : false;
				}
			} 
			catch (IOException e) 
			{
			}
			break;
		}
		
		return moved; 
	}
	
	private void cancelTimer()
	{
		if(timer != null)
		{
			timer.cancel();
		}
		
		timer = null;
	}
	
	private void resetState()
	{
		this.pageRef = null;
		this.location = null;
		this.state = PlayState.None;
		
		errorShown = false;
		seeking = false;
	}
	
	private void stopAudio()
	{
		cancelTimer();		
		
		if(audioPlayer != null) 
		{
			audioPlayer.stop();
		}
	}
	
	private TimerTask createTimerTask()
	{
		return new PlaybackTask(this);
	}
	
	
	
	
	/**
	 * Leaves audioPlayer null, so seekTo, pause, playFrom and startPlayback must not be called
	 * afterwards.
	 */
	public final void release()
	{
		cancelTimer();
		
		if(audioPlayer != null)
		{
			audioPlayer.release();
		}
		
		audioPlayer = null;
	}
	
	/**
	 * Any old location is replaced by one built from its base time, so delta is applied from that
	 * base. If the seek fails, close(true) resets and sends onBegin. Otherwise a paused location
	 * with a document reports its page through onResult, any other location reports onEnd, and the
	 * strokes are sent in both cases.
	 */
	public final void seekTo(long delta)
	{
		seeking = true;
		audioPlayer.stop();
		
		if(location != null)
		{
			location = new PlaybackState(location.getBaseTime());
		}
		else
		{
			location = new PlaybackState(this.page.getPageAddress());
		}
		
		if(!moveBy(delta, location))
		{
			close(true);
		}
		else if(listener != null)
		{
			if(location.isPaused() && document != null)
			{
				try
				{
					pageRef = document.getPage(location.getBaseTime());
					listener.onResult(pageRef);
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				
			}
			else listener.onEnd();
			
			listener.onStrokes(location.getStrokes(), location.getPlayTime());
		}
	}
	
	public final void setStrokeCallback(StrokeCallback listener)
	{
		this.listener = listener;
	}
	
	public final void pause(boolean byUser)
	{
		// Only the system pause makes isResumable return true.
		this.state = byUser ? PlayState.PauseByUser : PlayState.PauseBySystem;
		
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
		
		audioPlayer.pause();
	}
	
	public final boolean preparePage(Page page)
	{
		boolean ret = false;
		
		if(page != null)
		{
			this.page = page;
			
			this.mode = PlayMode.Page;
			
			resetState();
			
			ret = true;
		}
		
		return ret;
	}
	
	public final boolean prepareDocumentPage(Document2 document, Page page)
	{
		boolean ret = false;
		
		if(document != null)
		{
			this.document = document;
			this.page = page;
			
			this.mode = PlayMode.Document;
			
			resetState();
			
			ret = true;
		}
		
		return ret;
	}
	
	public final PlayState getState()
	{
		return state;
	}
	
	/**
	 * notify decides whether the listener gets onBegin once the audio is stopped and the state
	 * cleared.
	 */
	public final void close(boolean notify)
	{		
		stopAudio();
		
		resetState();
		
		if(notify && listener != null)
		{			
			listener.onBegin();
		}
	}
	
	/**
	 * startAt becomes the end time of a fresh location, so the seek replays strokes up to that
	 * point. On success state becomes Play, and the listener gets onEnd and the strokes. It gets
	 * onProgress with the page total only if the state was not already Play or a pause. Returns
	 * false on a failed seek or an IOException.
	 */
	public final boolean playFrom(long startAt)
	{
		boolean ret = false;
		
		if(location != null)
		{
			location = new PlaybackState(location.getBaseTime());
		}
		else
		{
			location = new PlaybackState(page.getPageAddress());
		}
		
		location.setEndTime(startAt);
		
		try 
		{
			seeking = true;
			audioPlayer.stop();					
			
			// In Page mode the page seeks by itself. In Document mode it seeks from pageRef when one
			// was reached, and from the current page otherwise.
			if(!(PlayMode.Page == mode ? page.seekByTime(location) : document.seekByStrokeTime(page.getPageAddress(), pageRef == null ? page.getPageAddress() : pageRef.getPageAddress(), location)))
			{				
			}
			else
			{	
				ret = true;
				
				if(!isPlaying() && listener != null)
				{
					listener.onProgress(page == null ? 0 : page.getTotalTime());
				}
				
				state = PlayState.Play;
				
				if(listener != null)
				{
					listener.onEnd();
					listener.onStrokes(location.getStrokes(), location.getPlayTime());
				}
			}
		}
		catch(IOException ex)
		{
			ret = false;
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * The task starts at once and repeats every 250 ms. resume restarts the audio only if pause
	 * recorded a position above zero; otherwise audio starts when a task run calls playFile.
	 */
	public final void startPlayback()
	{	
		ErrorReporter.tracePlaybackStart();
		
		state = PlayState.Play;
		
		cancelTimer();
		timer = new Timer();
		timer.schedule(createTimerTask(), 0, 250);
		
		audioPlayer.resume();
		
		
	}
	
	public final void stop()
	{	
		close(true);
	}
	
	/**
	 * Unlike startPlayback, this releases the audio first, so sound comes back only when a task
	 * run calls playFile.
	 */
	public final void resumePlayback()
	{
		ErrorReporter.tracePlaybackStart();
		
		stopAudio();
				
		state = PlayState.Play;
		
		timer = new Timer();
		timer.schedule(createTimerTask(), 0, 250);
	}
	
	/**
	 * Only a pause by the system, such as a drag or a resize, is resumed without the user.
	 */
	public final boolean isResumable()
	{
		return PlayState.PauseBySystem == state;
	}
	
	public final boolean isSeeking()
	{
		return seeking;
	}
	
	/**
	 * Both pauses count as playing; None, Stop or a null state give false.
	 */
	public final boolean isPlaying()
	{
		boolean playing = false;
		
		if(this.state != null)
		{
			switch(state)
			{
			case Play:
			case PauseByUser:
			case PauseBySystem:
				playing = true;
				break;
			}
		}
		
		return playing;
	}
}
