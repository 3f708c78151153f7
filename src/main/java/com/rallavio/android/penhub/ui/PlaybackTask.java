/*
 * Timer task that PagePlayer runs every 250 ms to move its stroke location forward and keep the
 * page audio in step. Each run checks the sample audio and reads the audio position under the
 * AudioPlayer class lock. It then seeks to the page on the first run or advances on later ones,
 * starts the page audio when none plays, and sends strokes to the listener unless a seek is
 * pending.
 */
package com.rallavio.android.penhub.ui;

import com.rallavio.android.R;
import com.minobex.document.model.PlaybackState;
import com.minobex.document.loader.PageRecord;
import com.minobex.util.ErrorReporter;

import java.io.File;
import java.io.IOException;
import java.util.TimerTask;

final class PlaybackTask extends TimerTask 
{
	final PagePlayer controller;
	
	PlaybackTask(PagePlayer controller)
	{
		this.controller = controller;
	}
	
	public final void run()
	{	
		boolean playing = false;
		boolean audio = false;
		int playTime = 0;
		
		if(controller.audioPlayer != null)
		{
			// The sample check and message happen once after each preparePage or prepareDocumentPage, because
			// resetState clears errorShown.
			if(!controller.errorShown)
			{
				audio = controller.audioPlayer.prepareSample();
				
				if(!audio)
				{					
					if(controller.page.audioList.size() > 0)
					{
						String message = controller.context.getString(R.string.NOTI_AUDIO_PLAY_E01);								 
						controller.listener.onError(message);
					}
				}
				
				controller.errorShown = true;
			}
			
			audio = controller.audioPlayer.prepareSample();
			
			if(audio)
			{
				synchronized (AudioPlayer.class) 
				{
					playing = AudioPlayer.isPlaying();
					
					if(playing)
					{
						playTime = AudioPlayer.getPosition();
					}					
				}				
			}
		}
						
		// First run after a reset: seek to the page itself; if that fails, playback stops.
		if(controller.location == null)
		{
			controller.location = new PlaybackState(controller.page.getPageAddress());
			
			if(!controller.moveBy(-1,  controller.location))
			{		
				controller.stop();
				return;
			}
		}
		else if(!controller.seeking)
		{
			int interval = 250;
			
			// while audio plays, advance the strokes by the audio's offset from the current position
			if(playing && audio)
			{
				// For example, audio at 1300 ms and getPenMode() at 1000 give an interval of 300,
				// so the strokes move forward to the audio's position.
				interval = playTime - controller.location.getPenMode();				
				Object[] report = new Object[]{playTime, controller.location.getPlayTime(), controller.location.getPenMode(), interval};				
				ErrorReporter.traceSync();
			}
			
			if(!controller.moveTo(controller.location, interval))
			{
				return;
			}
		}
		
		// Page audio starts from the getPenMode() offset, and only while that offset is below the
		// record's getHeight().
		if(controller.location.hasPage() && !playing && audio)
		{
			PageRecord rec = controller.location.getPage();
			
			if(controller.location.getPenMode() < rec.getHeight())
			{
				File pageAudio = rec.getFile();				
				if(pageAudio != null)	
				{
					controller.audioPlayer.playFile(pageAudio.getPath(), controller.location.getPenMode());
				}
			}
		}
		
		if(controller.listener != null && !controller.seeking)
		{		
			if(controller.location.isPaused() && controller.document != null)
			{				
				try 
				{
					controller.pageRef = controller.document.getPage(controller.location.getBaseTime());
					controller.listener.onResult(controller.pageRef);
				} 
				catch (IOException e) 
				{						
					controller.listener.onError(e.getMessage());
					
					controller.stop();
				}						
			}
			
			controller.listener.onStrokes(controller.location.getStrokes(), controller.location.getPlayTime());
		}
		
		// Cleared last, so a seek suppresses the advance and callbacks of exactly one run.
		if(controller.seeking) controller.seeking = false;
	}
}
