/*
 * Reads an XML shape file into a new stroke session on a page. parseFile walks the shape elements
 * under the shapes element and turns each into a stroke through parseShape. It then appends the
 * session with the next free session number for the page's session id. A stroke gets the level
 * value, or a fixed color and its PageRecord when a page range contains the shape's address, and
 * the stop flag is polled throughout so nothing is added once it is set.
 */
package com.minobex.document.loader;

import com.minobex.document.model.Page;
import com.minobex.document.model.Stroke2;
import com.minobex.document.model.StrokePoint;
import com.minobex.document.model.StrokeSession;
import com.minobex.serialize.SerializeState;
import com.minobex.xml.XmlHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ShapeParser extends XmlHelper
{
	// page constructor options
	private ArrayList pageRanges = null;
	private int defaultColor = 0;
	private int defaultLevel = 0;
/*---------------------------------------------------------------------------*/
	private Stroke2 parseShape
	(	final Element shapeElement,final SerializeState stopFlag
	)
	{	Stroke2 result = new Stroke2();
		long shapeAddress=0;
		// The id attribute is read as hex after removing colons and "0x", so "0x1A:2B" gives 6699;
		// an unparsable id leaves 0.
		try
		{	shapeAddress = Long.parseLong
			(	shapeElement.getAttribute("id").replace(":","").replace("0x","")
			,	16
			);
		}
		catch(final NumberFormatException e)
		{
		}
		Node coordinate = shapeElement.getFirstChild();
		while(coordinate != null && !stopFlag.isEnabled())
		{
			if(coordinate.getNodeName().equals("coordinate"))
			{	final short x = getShortAttribute((Element)coordinate,"x");
				final short y = getShortAttribute((Element)coordinate,"y");
				final short slice = getShortAttribute((Element)coordinate,"f");
				final short distance = getShortAttribute((Element)coordinate,"d");
				// A point rejected by addPoint discards the whole shape.
				if(!(result.addPoint(new StrokePoint(x,y,slice,distance))))
				{
					return null;
				}
			}
			coordinate = coordinate.getNextSibling();
		}
		if(stopFlag.isEnabled())
		{   result = null;
		}
		else
		{	result.time = shapeAddress;
			// The parsed id has just become the stroke's time; the level applies unless a page
			// range below contains the address.
			result.color = defaultLevel;
			if(pageRanges != null)
			{
				// The first containing range wins, and only a match replaces the level with
				// defaultColor.
				for(int x = 0; x < pageRanges.size() && !(stopFlag.isEnabled()); ++x)
				{
					if(((PageRecord)pageRanges.get(x)).containsAddress(shapeAddress))
					{	result.color = defaultColor;
						result.setPage((PageRecord)pageRanges.get(x));
						break;
					}
				}
			}
			if(stopFlag.isEnabled())
			{   result = null;
			}
		}	
		return result;
	}
/*---------------------------------------------------------------------------*/
	public final void setLevel(int level)
	{   defaultLevel = level;
	}
	/**
	 * Installing ranges also sets defaultColor to the fixed value used for matched shapes.
	 */
	public final void setPageRanges(ArrayList parameters)
	{   pageRanges = parameters;
		defaultColor = 0xFF3BA730;
	}
	final boolean parseFile
	(	final File sourceFile,
		final Page destinationPage,
		final SerializeState stopFlag
	) throws IOException
	{	StrokeSession returnedSession = null;
		boolean retValue = false;
	// retrieve document
		final Document d = parseFile(sourceFile);
		// Only the first shapes element is read, and its direct children are walked in order.
		if(d != null)
		{	final Element shapesElement = (Element)d.getElementsByTagName
				("shapes").item(0)
			;
			StrokeSession currentSession = new StrokeSession();
 			Node shapeElement = shapesElement.getFirstChild();
			while(shapeElement != null && !stopFlag.isEnabled())
			{
			// shape
				if(shapeElement.getNodeName().equals("shape"))
				{	final Stroke2 shape = parseShape((Element)shapeElement,stopFlag);
					// A null shape, from a rejected point or the stop flag, makes the whole file
					// fail, and no partial session reaches the page.
					if(shape != null)
					{
						if(!(currentSession.addStroke(shape)))
						{   return retValue;
						}
					}
					else
					{
						return retValue;
					}
				}
				shapeElement = shapeElement.getNextSibling();
			}
		// append to stroke lists
			if(stopFlag.isEnabled())
			{   currentSession = null;
			}
			if(currentSession != null)
			{	currentSession.deviceId = destinationPage.getDeviceId();
				currentSession.sessionId = destinationPage.getSessionId();
			// find largest session number with current sessionId
				String sessionId = destinationPage.getSessionId();
				// The new session takes one past the highest number among sessions sharing the
				// page's session id: existing 0 and 2 give 3, none gives 0.
				int maxSessionNumber = -1;
				for(int x=0;x<destinationPage.strokeLists.size();++x)
				{   if(sessionId.equals(destinationPage.getStrokeList(x).sessionId))
					{	if(maxSessionNumber < destinationPage.getStrokeList(x).sessionNo)
						{	maxSessionNumber = destinationPage.getStrokeList(x).sessionNo;
						}
					}
				}
				currentSession.sessionNo = maxSessionNumber+1;
				currentSession.penSerial = destinationPage.getPenSerial();
				returnedSession = currentSession;
			}
			// The result is whatever addStrokeList reports.
			if(returnedSession != null)
			{   retValue = destinationPage.addStrokeList(returnedSession);
			}
		}
		return retValue;
	}
}
