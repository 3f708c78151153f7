/*
 * Holds one page of pen strokes, grouped into stroke sessions, plus the audio records that go with
 * it, and replays both against a PlaybackState on one time line. A stroke without audio takes 250
 * per block of 60 points, and an audio file takes its record's height, counted once per run of
 * records with the same file name. linkAudio and getTotalTime attach strokes to records and
 * compute the total once, and every seek and step depends on those links. The seek methods reset
 * the state and rebuild its drawn strokes, session/stroke/point indices and play time for a
 * target, while getNextStrokeFrom advances that same state by one tick from where the last call
 * stopped. The page also reads and writes itself as a binary stream and as XML.
 */
package com.minobex.document.model;

import android.util.Log;

import com.minobex.document.loader.PageRecord;
import com.minobex.serialize.Serializer;
import com.minobex.serialize.SerializeState;
import com.minobex.serialize.SerializeUtil;
import com.minobex.stream.BigEndianInputStream;
import com.minobex.stream.BigEndianOutputStream;
import com.minobex.xml.StreamWritable;
import com.minobex.xml.XmlHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Sessions and audio live in public lists that callers may fill directly; every time walk adds a
 * file's length when the file name differs from the previous record's, so records of one file must
 * sit next to each other to be counted once.
 */
public class Page extends XmlHelper implements Serializer, StreamWritable
{
	/**
	 * Format version written to stream and XML and passed to each session when reading or writing
	 * it; deserialize and parseElement overwrite it.
	 */
	private String version = "2.0";
	/**
	 * Raw 64-bit pen serial; setPenSerial also copies it into the sessions held at that moment.
	 */
	private long penSerial = 0;
	/**
	 * Raw page address; it is also stored as the playback base time, and getNextStrokeFrom
	 * compares its argument with it to decide whether strokes are drawn.
	 */
	private long pageAddress = 0;
	private String deviceId = "";
	private String sessionId = "";
	
	private int virtualPage = 0;
	private String regDate = null;
	private long timestamp = 0;
	
	private String filePath = null;
	private String fileName = null;
	private String label = null;
	
	/**
	 * Set only by a successful saveFile or by setLoaded.
	 */
	private boolean loaded = false;
	
	/**
	 * Gates all logging in this class.
	 */
	boolean debug = false;
	
	/**
	 * Stroke sessions in play order; the session index held by a PlaybackState is a position in
	 * this list.
	 */
	public ArrayList strokeLists = new ArrayList();
	/**
	 * Sessions not yet saved; serialize appends them to strokeLists and then empties this list.
	 */
	public ArrayList pendingStrokeLists = new ArrayList();
	
	/**
	 * PageRecord entries for audio, scanned in list order by linkAudio and by every time walk.
	 */
	public ArrayList audioList = new ArrayList();
	
	/**
	 * Cached total play time; 0 means not computed, so a page whose total really is 0 recomputes
	 * on each call.
	 */
	private long totalTime = 0;
	/**
	 * Set by the first linkAudio and never reset.
	 */
	private boolean audioLinked = false;
	
	/**
	 * Falls back to "1.0" when the version is null or empty and stores it, so later session reads
	 * and writes use that value too.
	 */
	private String getVersion()
	{
		if(this.version==null || this.version.length()==0)
			this.version = "1.0";
		
		return this.version;
	}
	
	/**
	 * Redraws strokes from the state's current session and stroke position up to time X, and
	 * records where playback resumes. Always returns true.
	 */
	private boolean seekStrokes(PlaybackState playbackState, long X, boolean bAddAudio, boolean bReset)
	{
		int nAddedStroke = 0;
		
		if(bReset) playbackState.clearStrokes();
		
		// Called for its side effect: the first call links audio, so the hasPage checks below see
		// the links.
		this.getTotalTime();
		
		for(int i = playbackState.getStrokeIndex(); i < strokeLists.size(); i++)
		{
			StrokeSession strokeList = this.getStrokeList(i);
			
			int startPoint = 0;
			// Only the session where the state stopped resumes from its stored stroke position;
			// later sessions start at their first stroke.
			if(playbackState.getStrokeIndex() == i)
			{
				startPoint = playbackState.getPointIndex();
			}
			
			for(int j = startPoint; j < strokeList.getStrokeCount(); j++ )
			{
				Stroke2 stroke = strokeList.getStroke(j);
				
				if(stroke.time <= X)
				{
					playbackState.addStroke(stroke);
				}
				else
				{
					// The first stroke later than X marks where playback resumes; its session and
					// stroke position are stored once, with no partial points.
					if( nAddedStroke == 0 )
					{
						playbackState.setIndices(i, j, 0);
						nAddedStroke = 1;
					}
					
					// Without bAddAudio the walk ends here; with it, later strokes without audio
					// are still drawn while audio-linked ones are left out.
					if(bAddAudio == false){
						return true;
					}
					else{
						if(!stroke.hasPage()) playbackState.addStroke(stroke);
					}
				}
			}
		}
		
		// Every stroke was at or before X, so the indices point past the last session.
		if( nAddedStroke == 0 )
			playbackState.setIndices( strokeLists.size(), 0, 0);
		
		return true;
	}
	
	/**
	 * Builds one self-closing Page line with the given number and date; serial and address go out
	 * both as raw numbers and as text from Serial and Position. The file name comes from
	 * getFileName, which needs filePath when no file name is set, and is joined to basedir with a
	 * backslash.
	 */
	public final String toPageTag(String basedir, String date, int nPage)
	{
		String temp = "";
		String tag = "Page";
		
		temp += String.format("      <%s", tag);
		temp += formatAttribute("no", nPage);
		
		temp += formatAttribute("virtual", this.virtualPage);
		
		temp += formatAttribute("penserial64", this.penSerial);
		temp += formatAttribute("penserial", new Serial(this.penSerial).toString());
		temp += formatAttribute("pageaddress64", this.pageAddress);
		temp += formatAttribute("pageaddress", new Position(this.pageAddress).toString());

		temp += formatAttribute("date", date);
		temp += formatAttribute("regdate", this.regDate);
		
		temp += formatAttribute("filename", basedir + "\\" + this.getFileName());
		
		temp += " />\r\n";
		return temp;
	}
	
	
	public final void setVirtualPage(int virtualPage)
	{
		this.virtualPage = virtualPage;
	}
	
	/**
	 * Also stamps the serial on each session in strokeLists; pending sessions are not touched.
	 */
	public final void setPenSerial(long penSerial)
	{
		this.penSerial = penSerial;
		
		for(int i=0; i < strokeLists.size(); i++){
			StrokeSession ss = (StrokeSession)strokeLists.get(i);
			ss.penSerial = penSerial;
		}
	}
	/**
	 * Rebuilds the state so playback stands at playInterval on the page's time line. It walks the
	 * sessions in order, keeping nTimeCalc as the time used by everything before the current
	 * stroke. Returns false for a target outside 0 up to the total time; the last return false is
	 * reached only with an empty audio list.
	 */
	public final boolean seekByPlayTime(long playInterval, PlaybackState state)
	{
		if(debug) Log.w("com.minobex.document.util.Page", "SeekByPlayTime "+this.pageAddress + " "+playInterval);
		state.reset(true);
		
		
		// getTotalTime also links audio here, which the hasPage checks below need.
		if( playInterval < 0 || this.getTotalTime() <= playInterval)
			return false;
		
		// Switching to this page's base time pauses the state, except when no base time was set
		// yet (0).
		if(state.getBaseTime()!=this.pageAddress){
			if(state.getBaseTime()!=0){
				state.setPaused(true);
			}
			
			state.setBaseTime(this.pageAddress);
		}
		
		long nTimeCalc = 0;
		String strCurrentFileName = "";
		int nAudioPageRunTime1 = 0;
		PageRecord befaudioRecord = null;
		
		
		int nStartAudio = 0;
		
		int i;
		for(i=0; i < strokeLists.size(); i++)
		{
			StrokeSession strokeSession = getStrokeList(i);
			
			for(int j=0; j < strokeSession.getStrokeCount(); j++)
			{
				Stroke2 stroke = strokeSession.getStroke(j);
				int nStrokePoint = stroke.getPointCount();
				
				if( nStrokePoint > 0 )
				{
					// For an audio-linked stroke, first find where its record sits in the audio
					// list, adding an earlier file's height each time the file name changes.
					if( stroke.hasPage() ){
						PageRecord audioRecord = stroke.getPage();
						int nAudioPageRunTime = nAudioPageRunTime1;
						String strFileName = strCurrentFileName;
						
						// The scan resumes at nStartAudio, so records passed for earlier strokes
						// are not counted again.
						for(int k=nStartAudio; k < this.audioList.size(); k++){
							PageRecord audio = (PageRecord)audioList.get(k);
					
							if( debug) Log.i("com.minobex.document.util.Page", k+" "+(int)(audio.getEndRange()-audio.getPageAddress())+" "+(int)(playInterval-nTimeCalc)+" "+nTimeCalc);
							if( !strFileName.equalsIgnoreCase(audio.getFileName()) )
							{
								nTimeCalc += nAudioPageRunTime;
							}
				
							if( audio.sameAs(audioRecord) )
							{
								nStartAudio = k;
								break;
							}
					
							// An earlier record whose span (end range minus page address) exceeds
							// the time left holds the target, so playback lands inside that
							// record.
							if( (int)(audio.getEndRange()-audio.getPageAddress()) > (int)(playInterval-nTimeCalc) )
							{
								
								state.setPage(audio, (int)(playInterval-nTimeCalc) );
								state.setPlayTime(playInterval);
								return true;
							}
							
							strFileName = audio.getFileName();
							nAudioPageRunTime = audio.getHeight();
						}
			
			
						// The target lies inside this stroke's own audio. The audio offset is the
						// time left, and the strokes drawn are those whose time, relative to the
						// record's page address, is not past that offset.
						if( (int)(audioRecord.getEndRange()-audioRecord.getPageAddress()) > (int)(playInterval-nTimeCalc) )
						{
							state.setPage(audioRecord, (int)(playInterval-nTimeCalc) );

							for(int k = j; k < strokeSession.getStrokeCount(); k++ )
							{
								Stroke2 nextstroke = strokeSession.getStroke(k);
								if( debug ) Log.i("com.minobex.document.util.Page", "AudioTime : "+(int)(playInterval-nTimeCalc)+" ("+k+", "+strokeSession.getStrokeCount()+") : "+(nextstroke.time-audioRecord.getPageAddress())+" "+audioRecord.getStartRange()+" "+audioRecord.getEndRange());
								if( (int)(playInterval-nTimeCalc) < (nextstroke.time-audioRecord.getPageAddress()) )
								{
									if(nextstroke.hasPage()){
										
										if( debug ) Log.i("com.minobex.document.util.Page", "Audio Play1 " + state.getPenMode() + " "+state.getPlayTime());
										
										state.setPlayTime(playInterval);
										
									}
									else{
										if( debug ) Log.i("com.minobex.document.util.Page", "Audio Play2 " + state.getPenMode() + " "+state.getPlayTime());
										state.setPlayTime(playInterval);
									}
									
									return true;
								}
								else{
									// A stroke without audio ends the audio part; it is drawn, no
									// audio page is set, and play time becomes nTimeCalc.
									if(!nextstroke.hasPage()){
										state.setPage(null, 0);
										state.addStroke(nextstroke);
										state.setIndices(i, k+1, 0);
										state.setPlayTime(nTimeCalc);
										return true;
									}
									
									state.addStroke(nextstroke);
									state.setIndices(i, k+1, 0);
								}
							}
							// Every remaining stroke of the session fell within the offset.
							state.setPlayTime(playInterval);
							return true;
						}
						
						// The target is past this audio: remember its file and height so the
						// height is added once when a stroke without audio follows.
						if( !strCurrentFileName.equalsIgnoreCase(audioRecord.getFileName()) )
						{
							strCurrentFileName = audioRecord.getFileName();
							nAudioPageRunTime1 = audioRecord.getHeight();
							befaudioRecord = audioRecord;
						}
						
						
						int k;
						// Draws every stroke up to the record's end range as already played, then
						// the outer loop resumes at the first stroke after them.
						for(k = j; k < strokeSession.getStrokeCount(); k++ )
						{
							Stroke2 nextstroke = strokeSession.getStroke(k);
							if( debug ) Log.i("com.minobex.document.util.Page", "StrokeTime :"+nextstroke.time+", "+audioRecord.getEndRange() + " ("+k+"/"+strokeSession.getStrokeCount()+")");
							if( nextstroke.time > audioRecord.getEndRange() )
							{
								break;
							}
							
							{
								state.addStroke(nextstroke);
								state.setIndices(i, k+1, 0);
								state.setPlayTime(playInterval);
							}
						}
						// resume the outer loop at the first stroke past this audio
						j = k - 1;
						
					}
					else{
						
						
						// A stroke without audio after audio: the pending file height is added to
						// nTimeCalc once and cleared, and the audio scan moves one record on.
						if( !strCurrentFileName.equalsIgnoreCase("") && nAudioPageRunTime1 != 0 )
						{
							if( debug ) Log.i("com.minobex.document.util.Page", "Add Audio Time "+nTimeCalc+" "+nAudioPageRunTime1);
							nTimeCalc += nAudioPageRunTime1;
							
							nAudioPageRunTime1 = 0;
							
							state.setPage(befaudioRecord, 0);
							
							state.setPage(null, 0);
							nStartAudio++;
						}
						
						
						// The target falls before this stroke's start on the time line, so play
						// time snaps to nTimeCalc.
						if(playInterval < nTimeCalc )
						{
							state.setPlayTime(nTimeCalc);
							return true;
						}
						
						// strokes are drawn in blocks of 60 points, 250 per block
						long nDrawPage = (((nStrokePoint -1) / 60) + 1);
						// The target lies within this stroke, so only part of it is drawn:
						// nDrawPoint covers one block more than the whole blocks elapsed. With 300
						// left and a 200-point stroke (4 blocks, 1000), 300/250 = 1 gives 2 blocks
						// or 120 points; play time becomes nTimeCalc + 500 and the state keeps 120
						// as points drawn.
						if( playInterval-nTimeCalc <= nDrawPage * 250)
						{
							long nTime = nTimeCalc;
							
							int nDrawPoint = ((((int)((playInterval-nTimeCalc)/250) +1) * 60) );
							
							// If the rounded-up block count covers the stroke, the whole stroke is
							// drawn instead.
							if( nDrawPoint < nStrokePoint )
							{
								Stroke2 tStroke = new Stroke2();
								for(int p = 0; p < nDrawPoint; p++)
								{	tStroke.addPoint(stroke.getPoint(p)); }
								tStroke.color = stroke.color;
								tStroke.time = stroke.time;
								nTime = nTimeCalc + ((((nDrawPoint -1) / 60)+1) * 250);
								state.addStroke(tStroke);
								
								state.setIndices(i, j, nDrawPoint);
								
							}
							else{
								state.addStroke(stroke);
								state.setIndices(i, j+1, 0);
								nTime = nTimeCalc + (nDrawPage * 250);
							}
							
							state.setPlayTime(nTime);
							return true;
						}
						else
						{
							if( debug ) Log.i("com.minobex.document.util.Page", "Add Stroke Time "+nTimeCalc+" "+nDrawPage * 250);
							// The whole stroke lies before the target: count it and move on.
							nTimeCalc += nDrawPage * 250;
							state.addStroke(stroke);
							state.setIndices(i, j+1, 0);
						}
						
					}
					
				}
			}
		}

		// No sessions but audio: sum range lengths and land in the first record whose range length
		// reaches the target. When getAddress changes, the previous record's end offset plus its
		// height are added as well, and the running length within the group restarts.
		if( strokeLists.size() == 0 && this.audioList.size() != 0 )
		{
			long tt = -1;
			for(int k = 0; k < this.audioList.size(); k++)
			{
				PageRecord audioRecord = (PageRecord)this.audioList.get(k);
				if(k == 0){
					tt = audioRecord.getAddress();
				}
				if( audioRecord.getRangeLength() + nTimeCalc >= playInterval )
				{
					
					
					state.setPage(audioRecord, nAudioPageRunTime1 );
					state.setPlayTime(playInterval );
					
					return true;
					
				}
				
				if( tt != audioRecord.getAddress() )
				{
					if( k != 0 )
					{
						if( debug ) Log.i("com.minobex.document.util.Page", "AudioTime1 "+nTimeCalc +" "+(((PageRecord)this.audioList.get(k-1)).getEndRange() - ((PageRecord)this.audioList.get(k-1)).getPageAddress()+((PageRecord)this.audioList.get(k-1)).getHeight()));
						nTimeCalc += ((PageRecord)this.audioList.get(k-1)).getEndRange() - ((PageRecord)this.audioList.get(k-1)).getPageAddress()+((PageRecord)this.audioList.get(k-1)).getHeight();
						
					}
					nAudioPageRunTime1 = 0;
				}
					
				if( debug ) Log.i("com.minobex.document.util.Page", "AudioTime2 "+nTimeCalc +" "+audioRecord.getRangeLength());
				nAudioPageRunTime1 += audioRecord.getRangeLength();
				nTimeCalc += audioRecord.getRangeLength();
			}
			
			
			
		}
		
		// After the walk i equals the session count, so this runs whenever there is audio. It
		// places the target among records ending at or after the state's end time, adding a file's
		// height on each file change, and otherwise falls back to the last such record or the
		// state's current page.
		if(i == strokeLists.size() && this.audioList.size() > 0 )
		{
			if( debug ) Log.i("com.minobex.document.util.Page", "Stroke Over "+nTimeCalc+" "+playInterval);
			PageRecord strCurAudio = state.getPage();
			
			int k = 0;
			for(k = 0; k < this.audioList.size(); k++)
			{
				PageRecord pageRecord = (PageRecord)audioList.get(k);
				if( pageRecord.getEndRange() >= state.getEndTime() )
				{
					if(debug) Log.w("com.minobex.document.util.Page", nTimeCalc + " " + (pageRecord.getEndRange()-pageRecord.getPageAddress()) + " " + playInterval); 
					if( !strCurrentFileName.equalsIgnoreCase(pageRecord.getFileName()) )
					{
						nTimeCalc += nAudioPageRunTime1;
						strCurrentFileName = pageRecord.getFileName();
						nAudioPageRunTime1 = pageRecord.getHeight();
					}
					
					if( (nTimeCalc + (pageRecord.getEndRange()-pageRecord.getPageAddress())) > playInterval )
					{
						state.setPage(pageRecord, (int)( playInterval-nTimeCalc) );
						state.setPlayTime(playInterval );
						
						
						return true;
					}
					strCurAudio = pageRecord;
				}
			}
			state.setPage( strCurAudio,  (int)( playInterval - nTimeCalc) );
			state.setPlayTime(playInterval );
			
			return true;
				
			
		}
		
		return false;	
	}
	
	/**
	 * Advances playback for this page itself, clearing drawn strokes first, so strokes are both
	 * drawn and timed.
	 */
	public final boolean getNextStroke(long playTime, PlaybackState state, long tick )
	{
		return getNextStrokeFrom( playTime, state, tick, true, pageAddress);
	}
	
	/**
	 * Moves the state forward by tick toward playTime, continuing from its session, stroke and
	 * point indices and its current audio. When pageAddress differs from this page's address,
	 * strokes without audio are neither drawn nor timed and the walk does not stop at them.
	 * Returns false only when the state's session index is already past the session count and the
	 * no-session audio case does not apply.
	 */
	public final boolean getNextStrokeFrom(long playTime, PlaybackState state, long tick, boolean bReset, long pageAddress )
	{
		if(debug) Log.i("com.minobex.document.util.Page", "GetNextStroke : "+ this.pageAddress + " "+ state.getPlayTime() +", "+tick+", "+playTime);
		
		// Play time taken by each block of 60 points.
		final long nDrawCount = 250;
		
		if(bReset) 
			state.clearStrokes();
		
		// A negative tick leaves the state unchanged.
		if( tick < 0 )
			return true;
		
		// play time and audio state as they were when this step started
		long nPlayTime = state.getPlayTime();
		// nNextPage - nPlayTime is the part of this tick not yet spent; it shrinks as whole
		// strokes are counted below.
		long nNextPage = nPlayTime+tick;
		boolean bHasPage = state.hasPage();
				
		// Audio is running but play time is already past the target: stop the audio and return.
		if( bHasPage && nPlayTime > playTime )
		{
			state.setPage(null, 0);
			return true;
		}
		
		if(debug) Log.i("com.minobex.document.util.Page", state.getStrokeIndex()+", "+state.getPointIndex()+", "+state.getSampleIndex()+", "+state.getPenMode()+", "+state.getStrokes().size()+", "+Boolean.toString(state.hasPage()) );
		
		if(nPlayTime >= playTime)
			return true;
		
		// Moving to this page's base time always pauses here, unlike the seek methods, which skip
		// the pause when no base was set.
		if( state.getBaseTime() != this.pageAddress )
		{
			state.setBaseTime(this.pageAddress);
			state.setPaused(true);
		}
		
		int i = state.getStrokeIndex();
		
		for(; i < strokeLists.size(); i++)
		{
			StrokeSession strokeSession = getStrokeList(i);
			
			int k = 0;
			if(state.getStrokeIndex() == i)
				k = state.getPointIndex();
			
			for(; k < strokeSession.getStrokeCount(); k++ )
			{
				Stroke2 stroke = strokeSession.getStroke(k);
				int nStrokePoint = stroke.getPointCount();
				
				// In the stroke where the state stopped mid-way, only the undrawn points count.
				if( state.getStrokeIndex() == i && state.getPointIndex() == k && state.getSampleIndex() != 0 )
				{
					nStrokePoint = stroke.getPointCount() - state.getSampleIndex();
				}
				
				if( nStrokePoint > 0 )
				{
					if( !stroke.hasPage() )
					{
						
						// Audio is still playing when a stroke without audio comes up.
						// getPenMode() plus tick is compared with the record's height, so it
						// serves as the audio position. Example: play time 5000, position 1800,
						// tick 300 and height 2000 give 2100, so the audio ends and play time
						// becomes 5000 - 1800 + 2000 = 5200.
						if(bHasPage){
							PageRecord audioRecord = state.getPage();
							
							// With position and tick both 0 there is nothing to advance.
							if(state.getPenMode()==0 && tick==0){
								return true;
							}
							
							int nAudioPageRunTime = (int)(state.getPenMode()+tick);
							
							if( debug) Log.i("com.minobex.document.util.Page", "Audio Play : nAudioPageRunTime0 "+nAudioPageRunTime + ", "+audioRecord.getHeight());
							
							if( nAudioPageRunTime < audioRecord.getHeight() )
							{
								state.setPage(audioRecord, nAudioPageRunTime);
								state.setPlayTime(state.getPlayTime()+tick);
								if(debug) Log.i("com.minobex.document.util.Page", "return -1");
								return true;
							}
							else
							{
								if(debug) Log.i("com.minobex.document.util.Page", "Audio Set 0");
								state.setPlayTime(state.getPlayTime()-state.getPenMode()+audioRecord.getHeight());
								state.setEndTime(audioRecord.getEndRange());
								state.setPage(null, 0);
								if(debug) Log.i("com.minobex.document.util.Page", "return 0");
								return true;
							}
						}
						else 
						{
							{
								// Before drawing, look for a record that starts after the last end
								// time and before this stroke; if one is found it starts at offset
								// 0 and the stroke waits for the next call.
								if(state.getEndTime() >= stroke.time) 
								{}
								else if(this.audioList.size() > 0)
								{
									for(int l = 0; l < this.audioList.size(); l++)
									{
										PageRecord audioRecord = (PageRecord)this.audioList.get(l);
										if( audioRecord.getPageAddress() > stroke.time )
											break;
										
										if(audioRecord.getEndRange()>state.getEndTime() && audioRecord.getPageAddress()>state.getEndTime()) 
										{
											if( debug ) Log.i("com.minobex.document.util.Page", "Check Audio "+audioRecord.getPageAddress()+", "+stroke.time+" ");
											if( audioRecord.getPageAddress() < stroke.time ) 
											{
												if( debug ) Log.i("com.minobex.document.util.Page", "Found & Set Audio 0 "+audioRecord.getPageAddress()+", "+stroke.time+" ");
												state.setPage(audioRecord, 0);
												return true;
											}
											else break;
										}
									}
								}
							}
							
							
							// Draw strokes without audio in order until an audio-linked stroke
							// comes up or the budget is spent.
							for(; k < strokeSession.getStrokeCount(); k++ )
							{
								Stroke2 nextstroke = strokeSession.getStroke(k);
								int nNextPoint = nextstroke.getPointCount();
								
								if( state.getStrokeIndex() == i && state.getPointIndex() == k && state.getSampleIndex() != 0 )
								{
									nNextPoint = nextstroke.getPointCount() - state.getSampleIndex();
								}
								if(nNextPoint>0)
								{
									if(nextstroke.hasPage()) {
										break;
									}
									long nDrawPage = (((nNextPoint-1) / 60) + 1);
									if(debug) Log.i("com.minobex.document.util.Page", "Stroke Play "+nextstroke.getPointCount()+", "+nDrawPage);
									
									{
										
										
										// The remaining budget ends within this stroke. Example: a
										// tick of 600 and a 100-point stroke (2 blocks, 500) fit
										// whole; a next stroke of 150 points leaves 100, and
										// 100/250 = 0, so only the indices are set.
										if( (nNextPage - nPlayTime) <= (nDrawPage*nDrawCount) )
										{
											if( (int)(nNextPage - nPlayTime) / 250 <= 0 )
											{
												state.setIndices(i, k-1 < 0 ? 0 : k, 0);
											} 
											else
											{												
												// Whole blocks of budget turned into points, 60 per
												// 250.
												int nPoint = (int)(nNextPage - nPlayTime) / 250 * 60;
												
												Stroke2 tStroke = new Stroke2();
												tStroke.color = nextstroke.color;
												
												int nStartPos = 0;
												int nCurPos = 0;
												
												// Continuing a split stroke: start at the stored
												// point count minus one, so the piece begins at the
												// last point already drawn, and raise the limit by
												// that start.
												if( state.getStrokeIndex() == i && state.getPointIndex() == k && state.getSampleIndex() != 0 )
												{
													nCurPos = state.getSampleIndex()-1;
													nPoint += nCurPos;
													nStartPos = nCurPos;
												}
												
												// A fresh stroke of up to 60 points is drawn whole,
												// as one block.
												if( nCurPos == 0 && nextstroke.getPointCount() <= 60){
													state.setIndices(i, k+1, 0);
													if( pageAddress == this.pageAddress ) state.addStroke(nextstroke);
												}
												else
												{
													if(debug) Log.i("com.minobex.document.util.Page", "GetNextStroke "+nNextPoint+" "+nextstroke.getPointCount());
													for(; nCurPos < nPoint && nCurPos < nextstroke.getPointCount(); nCurPos++)
													{
														if(debug) Log.i("com.minobex.document.util.Page", "GetNextStroke "+nNextPoint+" "+nextstroke.getPointCount()+" "+nCurPos);
														tStroke.addPoint(nextstroke.getPoint(  nCurPos ));
													}
													
													// Stroke finished: move to the next one; otherwise
													// keep the point count reached.
													if( nCurPos == nextstroke.getPointCount() )
													{
														state.setIndices(i, k+1, 0);
													}
													else
													{
														state.setIndices(i, k, nPoint);
													}
													
													tStroke.time = nextstroke.time;
													if(pageAddress == this.pageAddress) state.addStroke(tStroke);
												}
												if(debug) Log.i("com.minobex.document.util.Page", "AddStroke 1 "+ (nPoint - nStartPos));
												// Time advances by the blocks actually drawn,
												// rounded up.
												if(pageAddress == this.pageAddress) nPlayTime += ((((nPoint - nStartPos - 1) / 60)+1) * 250);
											}
											state.setPlayTime(nPlayTime);
											// For another page's address the walk goes on without
											// returning.
											if(pageAddress == this.pageAddress) return true;
										} 
										
										
										
										if(pageAddress == this.pageAddress) nPlayTime += nDrawPage * nDrawCount;
										if(debug) Log.i("com.minobex.document.util.Page", "AddStroke 2");
										if(pageAddress == this.pageAddress) state.addStroke(nextstroke);
									}
								}
							}
							continue;
						}
					}
					else 
					{
						// An audio-linked stroke uses the state's audio. Failing that, it uses a
						// record starting between the last end time and this stroke, or else the
						// stroke's own record.
						PageRecord audioRecord = state.getPage();
						if( audioRecord==null ){
							for(int l = 0; l < this.audioList.size(); l++)
							{
								PageRecord rec = (PageRecord)audioList.get(l);
								if( rec.getPageAddress() > stroke.time )
									break;
								
								if(rec.getEndRange()>state.getEndTime() && rec.getPageAddress()>state.getEndTime()) 
								{
									if( debug ) Log.i("com.minobex.document.util.Page", "Check Audio "+rec.getPageAddress()+", "+stroke.time+" ");
									if( rec.getPageAddress() < stroke.time ) 
									{
										if( debug ) Log.i("com.minobex.document.util.Page", "Found & Set Audio 1 "+rec.getPageAddress()+", "+stroke.time+" ");
										state.setPage(rec, 0);
										return true;
									}
									else break;
								}
								
							}
							
							if( audioRecord == null )
								audioRecord = stroke.getPage();
						}
						
						if(debug) Log.i("com.minobex.document.util.Page", "Audio Play : nAudioPageRunTime1 " + state.getPenMode() +" + "+tick);
						// A zero tick with audio present advances nothing.
						if( audioRecord!=null && tick==0 ) return true;
						
						int nAudioPageRunTime = (int)(state.getPenMode()+tick);
						
						if(debug) Log.i("com.minobex.document.util.Page", "Audio Play : nAudioPageRunTime1 " +nAudioPageRunTime);
						
						// Audio still running: strokes whose offset in the record (time minus page
						// address) is within the position are drawn. At the first later stroke,
						// the position and play time move on by tick and the call returns.
						if( nAudioPageRunTime < audioRecord.getHeight() )
						{
							if( debug ) Log.i("com.minobex.document.util.Page", "Audio Playing "+state.getPenMode());
							
							for( ; k < strokeSession.getStrokeCount(); k++ )
							{
								Stroke2 nextstroke = strokeSession.getStroke(k);	
								if(debug) Log.i("com.minobex.document.util.Page", "AudioTime : "+nAudioPageRunTime+"/"+audioRecord.getHeight()+" : "+(int)(nextstroke.time-audioRecord.getPageAddress()));
								if( nAudioPageRunTime < (int)(nextstroke.time-audioRecord.getPageAddress()) )
								{
									if(bHasPage){
										if( nAudioPageRunTime > audioRecord.getHeight() ){
											state.setPlayTime(state.getPlayTime()-state.getPenMode()+audioRecord.getHeight());
											state.setPage(null, audioRecord.getHeight());
										}
										else{
											state.setPage(state.getPage(), nAudioPageRunTime);
											state.setPlayTime(state.getPlayTime()+tick);
										}		
									}
									else{
										if( debug ) Log.i("com.minobex.document.util.Page", "Found & Set Audio 2 "+audioRecord.getPageAddress()+", "+stroke.time+" ");
										// No audio was running when the call began, so the record
										// starts at offset 0 and no time passes.
										state.setPage(audioRecord, 0);
									}
									if(debug) Log.i("com.minobex.document.util.Page", "return 3 : " + state.getPlayTime());
									return true;
								}
								else{
									// A stroke without audio reached inside the audio span ends
									// the audio: it is drawn and play time snaps to the audio's
									// end.
									if(!nextstroke.hasPage())
									{
										state.setIndices(i, k+1, 0);
										state.addStroke(nextstroke);
										state.setEndTime(nextstroke.time);
										state.setPlayTime(state.getPlayTime()-state.getPenMode()+audioRecord.getHeight());
										state.setPage(null, 0);
										if(debug) Log.i("com.minobex.document.util.Page", "return 4");
										return true;
									}
									else{
										if(debug) Log.i("com.minobex.document.util.Page", "AddStroke 5 :"+i+","+k);
										state.addStroke(nextstroke);
										state.setEndTime(nextstroke.time);
										state.setIndices(i, k+1, 0);
									}
								}
							}
							// Every remaining stroke of the session was drawn; the tick is spent
							// on the audio.
							state.setPlayTime(state.getPlayTime()+tick);
							if(debug) Log.i("com.minobex.document.util.Page", "return 5");
							return true;
						}
						else
						{
							if(debug) Log.i("com.minobex.document.util.Page", "Audio Not Playing");
							// Audio finished: strokes recorded in the same audio file, compared by
							// file name, are drawn at no time cost. The first other stroke ends
							// the audio, snaps play time to its end and starts the next record.
							for( ; k < strokeSession.getStrokeCount(); k++ )
							{
								Stroke2 nextstroke = strokeSession.getStroke(k);	
								
								PageRecord nextaudioRecord = nextstroke.getPage();
								
								if( nextaudioRecord != null ){
									if( nextaudioRecord.getFile().getName().equals(audioRecord.getFile().getName()))
									{
										state.addStroke(nextstroke);
										state.setEndTime(nextstroke.time);
										state.setIndices(i, k+1, 0);
										continue;
										
									}
								}
								
								if(debug) Log.i("com.minobex.document.util.Page", "Audio 종료 처리해준다.");
								if( state.getPenMode() > audioRecord.getHeight() )
									state.setPage(null, audioRecord.getHeight());
								
								state.setPlayTime(state.getPlayTime()-state.getPenMode()+audioRecord.getHeight());
								
								// Find the current record in the list, stopping before the last
								// one since it needs a successor, and start the following record.
								// For this page it is not started if it begins after the stroke's
								// time; for another address, strokes up to its start range are
								// drawn through seekStrokes.
								for(int m = 0; m < this.audioList.size() - 1; m++)
								{
									if( audioRecord.sameAs((PageRecord)audioList.get(m)))
									{
										if(pageAddress == this.pageAddress){
											if(((PageRecord)audioList.get(m+1)).getStartRange() > nextstroke.time)
											{
												return true;
											}
											
											state.setPage((PageRecord)audioList.get(m+1), 0 );
											return true;
										} 
										else{
											state.setPage((PageRecord)audioList.get(m+1), 0 );
											seekStrokes(state, ((PageRecord)audioList.get(m+1)).getStartRange(), pageAddress != this.pageAddress, false);
											return true;
										}
										
									}
								}
								
								// Current record not in the list: start the stroke's own record,
								// which may be null.
								state.setPage(nextaudioRecord, 0);
								return true;
								
							}
							
						}
					}
				}
			}
			
			// After the last session, a running audio plays on within its end offset; otherwise
			// the indices point past the end and the play time reached is kept.
			if(i+1==strokeLists.size())
			{
				if(bHasPage)
				{
					PageRecord audioRecord = state.getPage();
					int nAudioPageRunTime = (int)(audioRecord.getEndRange()-audioRecord.getPageAddress());
					int nCurrentAudio = (int)(state.getPenMode()+tick);
					if(debug) Log.i("com.minobex.document.util.Page", "Audio Play : nAudioPageRunTime " + nAudioPageRunTime+", "+nCurrentAudio);
					if( nCurrentAudio <= nAudioPageRunTime )
					{
						state.setPage(state.getPage(), nCurrentAudio);
						state.setPlayTime(state.getPlayTime()+tick);
						return true;
					}
				}
				if(debug) Log.i("com.minobex.document.util.Page", "Stroke End ");
				state.setIndices(i+1, 0, 0);
				state.setPlayTime(nPlayTime);
			}
		}
	
		
		// The walk ended at the session count: continue any audio within its end offset, else
		// start the first record that begins after the state's end time.
		if(i == strokeLists.size())
		{
			if(debug) Log.i("com.minobex.document.util.Page", "Stroke Playing End");
			PageRecord audioRecord = state.getPage();
			if( audioRecord != null ){
				int nAudioPageRunTime = (int)(audioRecord.getEndRange()-audioRecord.getPageAddress());
				int nCurrentAudio = (int)(state.getPenMode()+tick);
				if( nCurrentAudio <= nAudioPageRunTime )
				{
					state.setPage(state.getPage(), nCurrentAudio);
					state.setPlayTime(state.getPlayTime()+tick);
					return true;
				}
			}
			for(int l = 0; l < this.audioList.size(); l++)
			{
				PageRecord rec = (PageRecord)audioList.get(l);
				if( rec.getPageAddress() > state.getEndTime() )
				{
					if(debug) Log.i("com.minobex.document.util.Page", "Unrelated Audio Found");
					state.setPage(rec, 0 );
					return true;
				}
			}
			return true;
		}
		else{
			// Reached only when the state's session index is past the session count; with no
			// sessions, audio plays on by tick and is cleared once it passes its height.
			if(strokeLists.size()==0){
				if(state.hasPage())
				{
					state.setPlayTime(nPlayTime);
					PageRecord audioRecord = state.getPage();
					if(debug) Log.i("com.minobex.document.util.Page", "No Strokes " + audioRecord.getHeight()+" "+state.getPenMode()+" "+tick);
					if( audioRecord.getHeight() < state.getPenMode() + tick )
					{
						state.setPlayTime(state.getPlayTime() + tick);
						state.setPage(null, 0);
						return true;
					}
					else
					{
						state.setPlayTime(state.getPlayTime() + tick);
						state.setPage(audioRecord, (int)(state.getPenMode() + tick));
						return true;
					}
				}
			}
				
		}
		
		return false;
	}
	
	/**
	 * Reads the fields in the order serialize writes them, then count sessions, each read with
	 * getVersion's value. strokeLists is replaced before the loop, so a failure leaves only the
	 * sessions read so far; reading also stops with false when state.isEnabled() is true after a
	 * session.
	 */
	@Override
	public final boolean deserialize(BigEndianInputStream input, SerializeState state) throws IOException
	{
		this.version = input.readString();
		setPenSerial(input.readLong());
		this.pageAddress = input.readLong();
		this.deviceId = input.readString();
		this.sessionId = input.readString();
		int count = input.readInt();
		
		strokeLists = new ArrayList(count);
		
		for (int i=0; i < count; ++i)
		{
			StrokeSession StrokeSession = new StrokeSession();
			
			boolean ret = StrokeSession.deserialize(this.getVersion(), input, state);
			
			if(!ret || state.isEnabled()) 
				return false;
			
			strokeLists.add(i, StrokeSession);
		}
		return true;
	}

	/**
	 * Writes the XML header, the page element with its attributes, each session's XML and the
	 * closing tag. A failing session ends with false before the closing tag; pending sessions are
	 * not written.
	 */
	@Override
	public final boolean write(BigEndianOutputStream output) throws IOException 
	{
		output.writeRawString(xmlHeader());
		
		String temp = "";
		
		String tag = "page";
		temp += String.format("<%s", tag);
		temp += formatAttribute("version", this.version);
		temp += formatAttribute("penserial64", this.penSerial);
		temp += formatAttribute("penserial", new Serial(this.penSerial).toString());
		temp += formatAttribute("pageaddress64", this.pageAddress);
		temp += formatAttribute("pageaddress", new Position(this.pageAddress).toString());
		temp += formatAttribute("device-id", this.deviceId);
		temp += formatAttribute("session-id", this.sessionId);
		
		
		temp += ">\r\n";
		output.writeRawString(temp);
		
		for(int i=0; i < strokeLists.size(); i++)
		{
			if( !getStrokeList(i).write(output))
			{
				return false;
			}
		}
		output.writeRawString(String.format("</%s>\r\n", tag));
		return true;
	}

	/**
	 * Audio added after the first linkAudio or getTotalTime is neither linked nor counted in the
	 * cached total, so all audio has to be added before either runs.
	 */
	public final boolean addAudio(PageRecord audio)
	{
		return this.audioList.add(audio);
	}
	
	/**
	 * Appends straight to strokeLists, not the pending list; the same ordering rule holds for
	 * linking and the cached total.
	 */
	public final boolean addStrokeList(StrokeSession strokeList)
	{
		return strokeLists.add(strokeList);
	}
	/**
	 * Rebuilds the state up to its own end time X by drawing every stroke up to X. If a stroke
	 * lies exactly at X with audio, the audio is placed at X minus the record's page address. Play
	 * time is the audio position plus the blocks of drawn strokes without audio plus the heights
	 * of earlier audio files.
	 */
	public final boolean seekByTime(PlaybackState state)
	{
		long X = state.getEndTime();
		
		state.reset(false);
		
		
		if(state.getBaseTime()!=this.pageAddress){
			if(state.getBaseTime()!=0){
				state.setPaused(true);
			}
			
			state.setBaseTime(this.pageAddress);
		}
		
		// Linking must come before the walk, which branches on hasPage.
		this.linkAudio();
		
		long nCurrentPlayTime = 0;
		boolean bLastStrokeDraw = false;
		
		for(int i = 0; i < strokeLists.size(); i++)
		{
			StrokeSession strokeSession = getStrokeList(i);
			
			for(int k = 0; k < strokeSession.getStrokeCount(); k++)
			{
				Stroke2 stroke = strokeSession.getStroke(k);
				int nStrokePoint = stroke.getPointCount();
				
				if( nStrokePoint > 0 )
				{
					// First stroke past X: playback resumes here.
					if( stroke.time > X )
					{
						state.setIndices(i, k, 0);
						bLastStrokeDraw = true;
						break;
					}
					
										
					{
						state.addStroke(stroke);
						if(!stroke.hasPage()) {
							nCurrentPlayTime += (((nStrokePoint -1) / 60) + 1) * 250;
						}
					}
					if( stroke.time == X )
					{
						state.setIndices(i, k+1, 0);
						if(stroke.hasPage())
						{
							PageRecord audioRecord = stroke.getPage();
							state.setPage(audioRecord, (int)(X-audioRecord.getPageAddress()));
						}
						bLastStrokeDraw = true;
						break;						
					}
				}
			}
			
			if(bLastStrokeDraw)
				break;
		}
		
		int nPlayTime = 0;
		String strFileName = "";
		// Adds each earlier file's height when the file name changes, stopping at the first record
		// whose end range passes X. Example: A (end 900, height 1000), A (end 1200), B (end 2000)
		// with X 1500 add 0 for the first A and 1000 on reaching B.
		for(int i = 0; i < this.audioList.size(); i++)
		{
			PageRecord audio = (PageRecord)this.audioList.get(i);
			if( !strFileName.equalsIgnoreCase(audio.getFileName()) )
				nCurrentPlayTime += nPlayTime;
			
			if( audio.getEndRange() > X )
			{
				
				break;
			}
			
			nPlayTime = audio.getHeight();
			strFileName = audio.getFileName();
		}
		
		
		
		
		state.setPlayTime(state.getPenMode() + nCurrentPlayTime);
		
		
		return true;
	}

	/**
	 * Clears the drawn strokes and redraws from the state's current indices up to X; with bNext,
	 * later strokes without audio are drawn too.
	 */
	public final boolean seekByPosition(PlaybackState state, long X, boolean bNext)
	{
		return seekStrokes(state, X, bNext, true);
	}
	
	/**
	 * Marks the page loaded only when SerializeUtil.save succeeds.
	 */
	public final boolean saveFile(File file)
	{
		
	    if (SerializeUtil.save(file, this))
	    {
	    	this.loaded = true;
	    }		
		else return false;
		
		return true;
	}
	
	/**
	 * Reads attributes from the element; the numeric serial and address come only from the 64-bit
	 * attributes, and the text forms are ignored. Each child named strokelist is loaded with this
	 * version and appended to the existing sessions, which are not cleared first.
	 */
	public final boolean parseElement(Element element)
	{
		this.version = element.getAttribute("version");
		
		this.pageAddress = this.getLongAttribute(element, ("pageaddress64"));
		
		this.penSerial = this.getLongAttribute(element, "penserial64");
		this.deviceId = element.getAttribute("device-id");
		this.sessionId = element.getAttribute("session-id");
		
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeName().equals("strokelist"))
			{
				StrokeSession strokeList = new StrokeSession();

				strokeList.loadXml(this.version, (Element)child);
				if (!this.addStrokeList(strokeList))
					return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns null for an index at or past the end; a negative index goes to ArrayList.get, which
	 * throws.
	 */
	public final StrokeSession getStrokeList(int nIndex)
	{
		return strokeLists.size() > nIndex ? (StrokeSession)strokeLists.get(nIndex) : null;
	}
	
	public final void setPageAddress(long nPageAddress)
	{
		this.pageAddress = nPageAddress;
	}
	
	public final boolean isLoaded() {
		return this.loaded;
	}

	@Override
	public final boolean serialize(BigEndianOutputStream output) throws IOException 
	{
		output.writeString(this.version);
		output.writeLong(this.penSerial);
		output.writeLong(this.pageAddress);
		output.writeString(this.deviceId);
		output.writeString(this.sessionId);
		// The count covers both lists and is written before they are merged, so it equals the
		// number of sessions written below. On success the pending list is cleared, as its sessions
		// now stand in strokeLists, so the page keeps its strokes. If a session fails, the merged
		// list is left as it is.
		output.writeInt(strokeLists.size() + this.pendingStrokeLists.size());
		
		if( this.pendingStrokeLists.size() > 0 )
		{
			strokeLists.addAll(this.pendingStrokeLists);
		}
		
			// If the version was empty, the header holds it as empty but sessions are written with
			// "1.0", the same value deserialize's getVersion picks when reading them back.
			for(int i=0; i < strokeLists.size(); i++)
			{
				if( !this.getStrokeList(i).serialize(this.getVersion(), output))
				{
					return false;
				}
			}

		this.pendingStrokeLists.clear();
		
		return true;
	}
	/**
	 * Places playback at the start of the page's first audio: the audio of the first stroke, or
	 * the first record when there are no sessions. Returns false when the first session has no
	 * strokes or the page has neither sessions nor audio; without audio, play time goes to 0.
	 */
	public final boolean seekByPage(PlaybackState state)
	{
		if(debug) Log.i("com.minobex.document.util.Page", "SeekByPage  "+this.pageAddress);
		state.reset(true);
		
		if(state.getBaseTime()!=this.pageAddress){
			if(state.getBaseTime()!=0){
				state.setPaused(true);
			}
			
			state.setBaseTime(this.pageAddress);
		}
		
		
		PageRecord pageRecord = null;
		
		if( strokeLists.size() != 0 ){
			StrokeSession strokeSession = getStrokeList(0);
			
			if( strokeSession.getStrokeCount() == 0 )
				return false;
				
			Stroke2 stroke = strokeSession.getStroke(0);
			if(stroke.hasPage()) pageRecord = stroke.getPage();
			
			
		}
		else if( this.audioList.size() != 0 )
		{
			pageRecord = (PageRecord)this.audioList.get(0);
		}
		else return false;
		
		if( pageRecord != null )
		{
			int nPlayTime = 0;
			int nRangeLength = 0;
			String strFileName = "";
			
			// Earlier play time: on each file-name change, the range length of the record just
			// before the change is added; the loop stops at the matching record before that check.
			for(int i = 0; i < this.audioList.size(); i++)
			{
				PageRecord audio = (PageRecord)this.audioList.get(i);
						
				if( audio.sameAs(pageRecord) ){
					break;
				}
				
				if( !strFileName.equalsIgnoreCase(audio.getFileName()) )
					nPlayTime += nRangeLength;
				
				strFileName = audio.getFileName();
				nRangeLength = audio.getRangeLength();
			}
			// The audio offset is the record's start range relative to its page address.
			state.setPage(pageRecord, (int)(pageRecord.getStartRange()-pageRecord.getPageAddress()));
			state.setPlayTime(state.getPenMode() + nPlayTime);
			if(debug) Log.i("com.minobex.document.util.Page", "SeekByPage Audio "+state.getPenMode()+" "+state.getPlayTime());
		} else
		{
			state.setPage(null, 0);
			state.setPlayTime(0);
		}
		
		return true;
	}
	
	public final void setLoaded() {
		this.loaded = true;
	}
	
	public final void setTimestamp(long timestamp){
		this.timestamp = timestamp;
	}
	
	public final void setDeviceId(String strDeviceId) {
		this.deviceId = strDeviceId;
	}
	
	public final String getLabel() {
		return this.label;
	}
	
	public final void setSessionId(String strSessionId) {
		this.sessionId = strSessionId;
	}
	
	public final long getPenSerial() {
		return this.penSerial;
	}
	
	public final void setRegDate(String regDate) {
		this.regDate = regDate;
	}
	
	public final String getPenSerialText() {
		return new Serial(this.penSerial).toString();
	}
	
	public final void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public final long getPageAddress() {
		return this.pageAddress;
	}
	
	public final void setLabel(String label) {
		this.label = label;
	}
	
	public final String getPageAddressText() {
		return new Position(this.pageAddress).toString();
	}
	
	public final boolean saveToPath(String path) {
		return saveFile(new File(path));
	}
	
	public final String getDeviceId() {
		return deviceId;
	}
	
	public final void setFileName(String strFileName) {
		this.fileName = strFileName;
	}
	
	public final String getSessionId() {
		return this.sessionId;
	}
	
	public final int getVirtualPage() {
		return this.virtualPage;
	}
	
	public final String getFilePath() {
		return this.filePath;
	}
	
	/**
	 * Time of the last stroke of the last session, or 0 when there are no sessions or that session
	 * is empty; earlier sessions are not consulted.
	 */
	public final long getLastStrokeTime() {
		long Time = 0;
		
		if( strokeLists.size() == 0 )
			return Time;
		
		StrokeSession strokeSession = getStrokeList(strokeLists.size()-1);
		
		if( strokeSession.getStrokeCount() == 0 )
			return Time;
		
		Stroke2 stroke = strokeSession.getStroke(strokeSession.getStrokeCount()-1);
		
		Time = stroke.time;
		
		return Time;
	}
	
	/**
	 * Flattens all sessions in order into a new list; the stroke objects are the ones the sessions
	 * hold.
	 */
	public final ArrayList getAllStrokes() {
		ArrayList strokes = new ArrayList();
		
		for(int i=0; i < strokeLists.size(); i++) {
			strokes.addAll(getStrokeList(i).strokes);
		}
		
		return strokes;
	}
	
	/**
	 * Sorts the sessions in place with a comparator built for this page; indices already held by a
	 * PlaybackState refer to the old order.
	 */
	public final void sortStrokeLists() {
		Collections.sort(this.strokeLists, new PageComparator(this));
	}
	
	/**
	 * Falls back to the last part of filePath and caches it; new File throws NullPointerException
	 * if filePath is null as well.
	 */
	public final String getFileName() {
		if(this.fileName==null || this.fileName.length()==0)
		{
			this.fileName = new File(this.filePath).getName();
		}
		
		return this.fileName;
	}
	/**
	 * Total play time is 250 per 60-point block of each stroke without audio, plus each audio
	 * file's height once per run of same-named records. Example: a 130-point stroke gives
	 * (129/60)+1 = 3 blocks, or 750; records A, A, B with heights 1000 (first A) and 500 (B) add
	 * 1500. The result is cached once it is non-zero.
	 */
	public synchronized final long getTotalTime()
	{
		if(this.totalTime==0)
		{
			this.linkAudio();
			
			// strokes without audio: 250 per block of 60 points
			long strokeTotal = 0;
			for(int i = 0; i < strokeLists.size(); i++)
			{
				StrokeSession strokeSession = getStrokeList(i);
				
				for(int j=0; j < strokeSession.getStrokeCount(); j++)
				{
					Stroke2 stroke = strokeSession.getStroke(j);
					int nStrokePoint = stroke.getPointCount();
					
					if( nStrokePoint > 0 )
					{
						if(!stroke.hasPage()) strokeTotal += ((((nStrokePoint -1) / 60) + 1) * 250);
					}
				}
			}
			
			// each audio file is counted once
			long audioTotal = 0;
			String strFileName = "";
			for(int i = 0; i < this.audioList.size(); i++)
			{
				PageRecord audio = (PageRecord)this.audioList.get(i);
				
				if( !strFileName.equalsIgnoreCase(audio.getFileName()) ){
					strFileName = audio.getFileName();
					audioTotal += audio.getHeight();
				}
				
			}
			
			this.totalTime = (strokeTotal + audioTotal);
			
			if(debug) Log.i("com.minobex.document.util.Page", "Page.GetStrokeTime() : Stroke "+strokeTotal+", Audio "+audioTotal + " Total : "+this.totalTime);
			
		}
		return this.totalTime;
	}
	
	
	/**
	 * Attaches each stroke to the first record whose containsAddress accepts the stroke's time;
	 * strokes with no match keep whatever page they had. Runs once per page because of
	 * audioLinked.
	 */
	public final void linkAudio()
	{
		if( !this.audioLinked )
		{
			for(int i = 0; i < strokeLists.size(); i++)
			{
				StrokeSession strokeSession = getStrokeList(i);
				
				for(int k = 0; k < strokeSession.getStrokeCount(); k++)
				{
					Stroke2 stroke = strokeSession.getStroke(k);
					long playTimeCalc = stroke.time;
					
					PageRecord pageRecord = null;
					
					if( audioList.size() > 0 )
					{

						for(int l = 0; l < audioList.size(); l++)
						{
							pageRecord = (PageRecord)audioList.get(l);
							
							if( pageRecord.containsAddress(playTimeCalc)) break;
							else pageRecord = null;
						}
					}
						
					if( pageRecord != null )
					{
						stroke.setPage(pageRecord);
					}
				}
				
			}
			
			this.audioLinked = true;
		}
		
	}

	/**
	 * Builds the same XML text as write, but from each session's toString; it returns the text
	 * instead of writing it and has no failure case.
	 */
	@Override
	public String toString() {
	final StringBuffer string = new StringBuffer();
		
		string.append(xmlHeader());
		
		String temp = "";
		
		String tag = "page";
		temp += String.format("<%s", tag);
		temp += formatAttribute("version", this.version);
		temp += formatAttribute("penserial64", this.penSerial);
		temp += formatAttribute("penserial", new Serial(this.penSerial).toString());
		temp += formatAttribute("pageaddress64", this.pageAddress);
		temp += formatAttribute("pageaddress", new Position(this.pageAddress).toString());
		temp += formatAttribute("device-id", this.deviceId);
		temp += formatAttribute("session-id", this.sessionId);
		
		temp += ">\r\n";
		string.append(temp);
		
		for(int i=0; i < strokeLists.size(); i++)
		{
			StrokeSession strokeList = getStrokeList(i);
			string.append(strokeList.toString());
		}
		
		string.append(String.format("</%s>\r\n", tag));
	    return string.toString();
	}
}
