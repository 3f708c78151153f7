/*
 * Decodes a PGC stream in one pass during construction into pages keyed by their 64-bit page id.
 * readHeader validates the fixed header, creates each page with one session, and runs a StfDecoder
 * over that page's data block, which fills the session through beginStroke, addPoint and
 * endStroke. After all pages are read it orders them, either by last stroke time with rewritten
 * ascending stroke times or by id. It then reads the property table and copies the pen serial onto
 * every page, after which pageCount and getPage serve the ordered list.
 */
package com.minobex.document;

import com.minobex.document.decoder.SegmentInputStream;
import com.minobex.document.decoder.StfDecoder;
import com.minobex.document.decoder.StringTableReader;
import com.minobex.document.decoder.StrokeHandler;
import com.minobex.document.model.Page;
import com.minobex.document.model.Stroke2;
import com.minobex.document.model.StrokeSession;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

/**
 * Builds pages from a PGC stream. The header creates each page, and the StfDecoder then calls
 * beginStroke, endStroke and addPoint with those page ids.
 */
public final class PgcDocument extends DocumentSource implements StrokeHandler
{
	/**
	 * Big-endian primitive reader over source; every header field is read through it.
	 */
	private DataInputStream reader;

	private SegmentInputStream source;
/*---------------------------------------------------------------------------*/
	private HashMap pagesById = null; // Map<Page>
	/**
	 * Page ids in serving order; getPage indexes into it, and it is sorted before readHeader
	 * returns.
	 */
	private ArrayList pageOrder = null; // List<Long>
	private final Hashtable stringTable = new Hashtable();
/*---------------------------------------------------------------------------*/
	private short[] pageIndex = null; // string table row IDs
	private short offsetX = 0;
	private short offsetY = 0;
	private boolean useTimestamps = true;
/*---------------------------------------------------------------------------*/
	public PgcDocument(final InputStream input) throws IOException
	{   source = new SegmentInputStream(input);
		reader = new DataInputStream(source);
		// Every decoded coordinate is shifted by -255, so a raw x of 300 is stored as 45.
		offsetX = -255;
		offsetY = -255;
		// The whole stream is decoded here, so a bad header surfaces as an IOException from the
		// constructor.
		readHeader();
	}
/*---------------------------------------------------------------------------*/
	private void readHeader() throws IOException
	{	int headerLength;
		short pageHeaderSize;
		short pidgetHeaderSize;
		short propertyHeaderSize;
		short valueHeaderSize;
		byte majorVersion;
		short pageCount;
		short propertyCount;
	// check type
		majorVersion = reader.readByte();
		// Both version bytes must be non-negative and the major one must equal 1.
		if(majorVersion < 0)
		{   throw new IOException("Not a PGC file");
		}
		if(reader.readByte() < 0)
		{   throw new IOException("Not a PGC file");
		}
		if(majorVersion != 1)
		{   throw new IOException("Only PGC data format 1.x is supported");
		}
	// request header
		headerLength = reader.readShort();
		// The length counts itself plus the 22 bytes after it up to the property count, so 24 is
		// the minimum; any larger value is skipped after the property count.
		if(headerLength < 24)
		{   throw new IOException("Request header wrong size");
		}
		// These eight-byte and two-byte request fields are read only to advance the stream.
		reader.readLong();
		reader.readShort();
	// page header
		pageHeaderSize = reader.readShort();
		// 15 covers the page id (8), block length (4), block type (1) and pidget count (2) read
		// below; any extra page header bytes are skipped.
		if(pageHeaderSize < 15)
		{   throw new IOException("Page header wrong size");
		}
	// pidget header
		pidgetHeaderSize = reader.readShort();
		// Pidget and property headers must at least hold their two-byte id.
		if(pidgetHeaderSize < 2)
		{   throw new IOException("Pidget header wrong size");
		}
	// property header
		propertyHeaderSize = reader.readShort();
		if(propertyHeaderSize < 2)
		{   throw new IOException("Property header wrong size");
		}
	// value header
		valueHeaderSize = reader.readShort();
		if(valueHeaderSize <= 0)
		{   throw new IOException("Value header wrong size");
		}
	// header end
		pageCount = reader.readShort();
		propertyCount = reader.readShort();
		reader.skipBytes(headerLength - 24);
	/* page headers part */
		pagesById = new HashMap();
		pageOrder = new ArrayList();
		for(int p = 0; p < pageCount; ++p)
		{
		// page header
			long pageId = reader.readLong();
			// A repeated page id reuses the existing page, so later blocks for it add strokes to
			// the same session.
			Page currentPage = (Page)pagesById.get(pageId);
			// A new page gets a random session id shared by the page and its session, which is
			// numbered 0.
			if(currentPage == null)
			{	int sessionNo;
			// session creation
				String sessionId = UUID.randomUUID().toString();
			// page creation
				currentPage = new Page();
				currentPage.setPageAddress(pageId);
				currentPage.setDeviceId(null);
				currentPage.setSessionId(sessionId);
			// session creation
				StrokeSession currentSession = new StrokeSession();
				currentSession.deviceId = currentPage.getDeviceId();
				currentSession.sessionId = sessionId;
				sessionNo = 0;
				currentSession.sessionNo = sessionNo;
				currentPage.addStrokeList(currentSession);
			// page index and page order
				pagesById.put(pageId,currentPage);
				pageOrder.add(pageId);
			}
			int dataBlockLength = reader.readInt();
			reader.readByte(); // data block type
			short pidgetCount = reader.readShort();
			reader.skipBytes(pageHeaderSize - 15);
		/* read pidget data */
		// decode the page's data block into this document
			SegmentInputStream source = new SegmentInputStream
			(	reader,dataBlockLength
			);
			// The decoder reads the block through a SegmentInputStream built with dataBlockLength
			// and reports strokes to this object's callbacks.
			StfDecoder decoder = new StfDecoder();
			decoder.setBaseTime(pageId);
			decoder.decode(source,this);
		// read (and ignore) page pidgets
			for(int t = 0; t < pidgetCount; ++t)
			{
			// pidget header
				short pidgetId = reader.readShort();
				// Pidget ids and value rows are read only to move past them; their contents are
				// discarded.
				reader.skip(pidgetHeaderSize - 2);
			// pidget data
				String[] row = StringTableReader.readStrings
				(	reader,valueHeaderSize
				);
			}
		}
		// With timestamps on, pages are sorted by their last stroke time, then each stroke's time
		// is overwritten by a counter started at the current clock, in page order: pages with 2
		// and 3 strokes get t, t+1 and then t+2 to t+4. Otherwise pages are sorted by numeric id.
		if(useTimestamps)
		{	Collections.sort(pageOrder,new TimeComparator(this,pagesById));
		// assign fake timestamps: linear ascending
			long timestamp = System.currentTimeMillis();
			for(int p = 0; p < pageOrder.size(); ++p)
			{	Page currentPage = getPage(p);
				for(int x = 0; x < currentPage.strokeLists.size(); ++x)
				{	StrokeSession currentSession = currentPage.getStrokeList(x);
					for(int n = 0; n < currentSession.getStrokeCount(); ++n)
					{ // not unique but contiguous and comparable
						currentSession.getStroke(n).time = timestamp++;
					}
				}
			}
		}
		else
		{	Collections.sort(pageOrder);
		}
	/* reader now points to position after last page */
	/* property headers part */
		pageIndex = new short[propertyCount];
		for(int p = 0; p < propertyCount; ++p)
		{	Short pidgetId = new Short(reader.readShort());
			pageIndex[p] = pidgetId.shortValue();
			reader.skip(propertyHeaderSize-2);
			String[] row = StringTableReader.readStrings
			(	reader,valueHeaderSize
			);
			stringTable.put(pidgetId,row);
		}
	// miscellaneous info
		String[] serialInfo = (String[])stringTable.get(new Short((short)0));
		long penSerial = -1;
		if(serialInfo != null)
		{	penSerial = Long.parseLong(serialInfo[0]);
		}
		for(int p = 0; p < pageOrder.size(); ++p)
		{	Page currentPage = getPage(p);
			currentPage.setPenSerial(penSerial);
		}
	}
/*---------------------------------------------------------------------------*/
	@Override
	public final int pageCount()
	{   return pageOrder.size();
	}
	/**
	 * Appends an empty stroke to session 0 of the page and returns its index, which the decoder
	 * passes back as entry; the page must already exist from the header loop.
	 */
	@Override
	public final int beginStroke(long pageId)
	{	Page currentPage = (Page)pagesById.get(pageId);
		StrokeSession currentSession = currentPage.getStrokeList(0);
		currentSession.addStroke(new Stroke2());
		return currentSession.getStrokeCount()-1;
	}
	/**
	 * Stamps the stroke with the current clock only when timestamps are off; otherwise times are
	 * assigned after all pages are decoded.
	 */
	@Override
	public final int endStroke
	(   long pageId,int entry
	)
	{   Page currentPage = (Page)pagesById.get(pageId);
		StrokeSession currentSession = currentPage.getStrokeList(0);
	 	Stroke2 currentShape = currentSession.getStroke(entry);
	 	if(useTimestamps == false)
	 	{   currentShape.time = System.currentTimeMillis();
		}
		return entry;
	}
	/**
	 * Maps a serial index through pageOrder; an index past the end yields null.
	 */
	@Override
	public final Page getPage(int pageIndex)
	{	return (pageIndex < pageOrder.size()) ?
			(Page)pagesById.get(pageOrder.get(pageIndex)) : null
		;
	}
	/**
	 * Returns false when no stroke exists at entry; otherwise shifts the point by the offsets,
	 * narrowed back to short, and returns what addSample reports.
	 */
	@Override
	public final boolean addPoint
	(	long pageId,
		int entry,
		short x,short y,byte pressure,
		long timestamp
	)
	{	Page currentPage = (Page)pagesById.get(pageId);
		StrokeSession currentSession = currentPage.getStrokeList(0);
		Stroke2 currentShape = currentSession.getStroke(entry);
		if(currentShape == null)
		{   return false;
		}
		x += offsetX;
		y += offsetY;
		return currentShape.addSample(x,y,pressure,timestamp);
	}
}
