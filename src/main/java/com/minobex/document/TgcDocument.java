/*
 * Builds pages from a TGC record stream by running a RecordParser in the constructor with this
 * object as its sink. Samples arriving through onRecord build up a pending stroke, and onEnd files
 * that stroke into session 0 of the page named by the latest record's page id, creating page and
 * session on first use. After parsing, page ids are sorted ascending so getPage serves pages by
 * serial.
 */
package com.minobex.document;

import com.minobex.document.model.Page;
import com.minobex.document.model.Stroke2;
import com.minobex.document.model.StrokeSession;
import com.minobex.stream.BigEndianInputStream;
import com.minobex.stream.metrics.RecordSink;
import com.minobex.stream.parser.RecordParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

public final class TgcDocument extends DocumentSource implements RecordSink
{
	private InputStream input = null;
/*---------------------------------------------------------------------------*/
	private HashMap pages = null; // Map<Page>
	private String documentName = null;
	private short offsetX = 0;
	private short offsetY = 0;
	// multi page variables
	private long pageAddress = 0;
	/**
	 * Stroke that collects samples between onEnd calls; a new one is created on the first onRecord
	 * after each onEnd.
	 */
	private Stroke2 pendingShape = null;
	private long currentId = 0;
	/**
	 * Cached page for currentId; cleared when a record names a different page, so onEnd looks it
	 * up again.
	 */
	private Page currentPage = null;
	private Long[] pageIds;
/*---------------------------------------------------------------------------*/
	public TgcDocument(InputStream input)
	{
		super();
		this.input = input;
		// raw page layout
		documentName = null;
		offsetX = -255;
		offsetY = -255;
		// start decode
		RecordParser parser = new RecordParser(this);
		parser.setInput(new BigEndianInputStream(input));
		// A read error ends parsing, and pages completed before it stay available.
		try
		{   parser.parse();
		}
		catch(IOException e)
		{
		// decoding stops at the first error; pages read so far are kept
		}
		// enumerate pages
		Set pageSet = pages.keySet();
		// pages is created only in getTotal, so the parser must call getTotal before any onEnd and
		// before this enumeration.
		pageIds = new Long[pageSet.size()];
		pageIds = (Long[])pageSet.toArray(pageIds);
		Arrays.sort(pageIds);		
	}
/*---------------------------------------------------------------------------*/
	@Override
	public final int pageCount()
	{
		return pages.size();
	}
	@Override
	public final Page getPage(int pageSerial)
	{
		return (pageSerial < pageIds.length) ?
			(Page)pages.get(pageIds[pageSerial]) : null
		;
	}
	// RecordSink
	@Override
	public final int getCount(){ return 0x22; }
	@Override
	public final int getTotal(){ pages = new HashMap(); return 0; }
	@Override
	public final int onFlush(){ return 0x22; }
	/**
	 * The serial passed to onSync is kept in pageAddress and copied into pages and sessions
	 * created afterwards.
	 */
	@Override
	public final int onSync(long penSerial){ pageAddress = penSerial; return 0; }
	@Override
	public final int onRecord(long timestamp,long pageId,short x,short y,byte pressure)
	{	if(pendingShape == null)
		{	pendingShape = new Stroke2();
		}
		if(currentId != pageId)
		{   currentPage = null;
		}
		currentId = pageId;
		// Each coordinate is shifted by -255 in short arithmetic before the sample is stored.
		x += offsetX;
		y += offsetY;
		pendingShape.addSample(x,y,pressure,timestamp);
		return 0;
	}
	@Override
	public final int onEnd()
	{	if(currentPage == null)
		{   currentPage = (Page)pages.get(currentId);
			if(currentPage == null)
			{
			// page creation
				currentPage = new Page();
				currentPage.setPageAddress(currentId);
				currentPage.setPenSerial(pageAddress);
				currentPage.setDeviceId(documentName);
				currentPage.setSessionId(UUID.randomUUID().toString());
				pages.put(currentId,currentPage);
			}
		}
		// A null session 0 is treated as a page without a stroke list, so one is created with the
		// page's session id.
		StrokeSession currentSession = currentPage.getStrokeList(0);
		if(currentSession == null)
		{   currentSession = new StrokeSession();
			currentSession.deviceId = documentName;
			currentSession.penSerial = pageAddress;
			currentSession.sessionId = currentPage.getSessionId();
			currentSession.sessionNo = 0;
			currentPage.addStrokeList(currentSession);
		}
		currentSession.addStroke(pendingShape);
		pendingShape = null;
		return 0;
	}
}
