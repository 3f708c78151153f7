package com.minobex.document.model;

import android.util.Log;

import com.minobex.document.loader.PageRecord;

import java.util.ArrayList;

/**
 * Contains all of the state related to playing back some scribble.
 */
public final class PlaybackState
	{
	/**
	 * getStrokes hands this list out live; strokes added to it directly do not raise endTime the
	 * way addStroke does.
	 */
	private ArrayList	strokes  = new ArrayList(); // the strokes we are using for playback
	private int	  strokeIndex; // current stroke index
	private int	  pointIndex; // current point index
	private int	  sampleIndex; // current sample index, never negative

	private long	  baseTime	 = 0;		 // base time of the playback
	private long	  playTime	 = 0;		 // current play time
	private long	  endTime	  = 0;		 // end time of the playback
	private boolean   paused	 = false; // pause state
	
	private long	  pageTime	 = 0;		 // page seq time
	private String	pageId     = "";		 // page id
	private boolean   debugLog   = false;	 // debug display log flag

	private PageRecord page   = null; // optional page associated with this state
	private int		penMode = 0;	 // pen mode


	/**
	 * Creates a new playback item.
	 */
	public PlaybackState(final long start)
		{
		super();

		baseTime = start;
		}


	/**
	 * Gets the stroke collection for the playback item.
	 */
	public final ArrayList getStrokes()
		{
		return strokes;
		}


	/**
	 * Set the current indices into the stroke and point arrays.
	 */
	public final void setIndices(int stroke, int point, int sample)
		{
		this.strokeIndex  = stroke;
		this.pointIndex  = point;
		
		// Negative sample indices clamp to 0, so setIndices(1, 2, -3) stores sample index 0;
		// stroke and point indices are stored unchecked.
		if( sample < 0 )
			this.sampleIndex = 0;
		else
			this.sampleIndex = sample;
		}


	/**
	 * Sets the time into the playback item.
	 *
	 * @param time  playback time
	 */
	public final void setPlayTime(long time)
		{
		playTime = time;
		
		if(debugLog)
		{
			Log.w(this.getClass().getName(), "SetPlayTime "+time);
		}
		}


	/**
	 * Sets the page associated with the playback state.
	 *
	 * @param value   page to set
	 * @param penMode pen mode; with a null page and mode 0 the page is cleared
	 */
	public final void setPage(final PageRecord value, final int penMode)
		{
		// A null page with a non-zero pen mode keeps the current page. Clearing the page leaves
		// pageTime and pageId as they were.
		if(value != null)
			{
			page = value;

			pageTime = page.getAddress();
			pageId = page.getFileName();
			}
		else if(penMode == 0)
			{
			page = null;
			}

		// End time only grows here: with page address 1000 and pen mode 50 it becomes 1050, unless
		// it is already later.
		if((page != null) && (penMode != 0) && ((page.getPageAddress()+penMode) > endTime))
			{
			endTime = (page.getPageAddress()+penMode);
			}

		this.penMode = penMode;
		}


	/**
	 * Reset the state back to no playback state.
	 */
	public final void reset(boolean force)
		{
		setPlayTime(0);

		if(force) endTime = 0;

		strokes.clear();

		setIndices(0, 0, 0);
		// Pen mode 0 clears both the page and the stored pen mode.
		setPage(null, 0);

		paused  = false;
		}

	/**
	 * Returns whether there is a page attached to the playback
	 */
	public final boolean hasPage()
		{
		return page != null;
		}

	/**
	 * Adds a completed stroke from the pen.
	 *
	 * @param stroke  the new stroke collected
	 */
	public final boolean addStroke(Stroke2 stroke)
		{
		// End time only rises, up to the latest stroke start time; points after that start do not
		// count.
		if(endTime < stroke.time) endTime = stroke.time;

		return strokes.add(stroke);
		}


	/**
	 * @return playback time
	 */
	public final long getPlayTime()
		{
		return playTime;
		}


	/**
	 * @return the end time of the playback item
	 */
	public final long getEndTime()
		{
		return endTime;
		}


	/**
	 * @return the stroke index in the current stroke array
	 */
	public final int getStrokeIndex()
		{
		return strokeIndex;
		}


	/**
	 * @return the sample index in the current stroke array
	 */
	public final int getSampleIndex()
		{
		return sampleIndex;
		}

	/**
	 * @return the point index in the current stroke array
	 */
	public final int getPointIndex()
		{
		return pointIndex;
		}

	/**
	 * @return the associated pen mode
	 */
	public final int getPenMode()
		{
		return penMode;
		}


	/**
	 * @return the associated page
	 */
	public final PageRecord getPage()
		{
		return page;
		}


	/**
	 * @return true if the playback state is paused, false otherwise
	 */
	public final boolean isPaused()
		{
		return paused;
		}


	/**
	 * Set the pause state.
	 *
	 * @param value true to pause, false otherwise
	 */
	public final void setPaused(boolean value)
		{
		paused = value;
		}

	/**
	 * @return page id of the page
	 */
	public final String getPageId()
		{
		return pageId;
		}


	/**
	 * @return location (in time) of the page
	 */
	public final long getPageTime()
		{
		return pageTime;
		}


	/**
	 * Set the end time of the playback state.
	 */
	public final void setEndTime(long timestamp)
		{
		endTime = timestamp;
		}


	/**
	 * Set the base time of the playback state.
	 */
	public final void setBaseTime(long timestamp)
		{
		baseTime = timestamp;
		}


	/**
	 * Get the base time of the playback state.
	 */
	public final long getBaseTime()
		{
		return baseTime;
		}


	/**
	 * Clear all of the strokes.
	 */
	public final void clearStrokes()
		{
		strokes.clear();
		}


	}
