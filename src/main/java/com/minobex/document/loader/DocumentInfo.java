/*
 * Holds layout and addressing data for a document: page address range, page start and count, page
 * size, print margins and three names. Values come either from parseElement, which reads
 * attributes of one XML element, or from the setters, and toString writes them back as a single
 * DocumentInfo element.
 */
package com.minobex.document.loader;

import com.minobex.document.AudioTypes;
import com.minobex.document.model.Position;
import com.minobex.xml.XmlHelper;

import org.w3c.dom.Element;

public final class DocumentInfo extends XmlHelper
{
		private long startAddress = 0;
		private long stopAddress = 0;
		private long documentStartAddress = 0;
		private int pageStart = 0;
		private int pageCount = 0;
		private String documentVersion = null;
		private String documentName = null;
		private String documentType = null;
		private int width = 0;
		private int height = 0;
		private int marginX = 0;
		private int marginY = 0;
/*---------------------------------------------------------------------------*/
	public final String getVersion()
	{	return documentVersion;
	}

	/**
	 * Sets the four size and margin fields in one call, the same fields parseElement fills from
	 * documentwidth, documentheight and the print margins.
	 */
	public final void setMargins(int docWidth,int docHeight,int marginXWidth,int marginYWidth)
	{	width = docWidth;
		height = docHeight;
		marginX = marginXWidth;
		marginY = marginYWidth;
	}
	/**
	 * Fills the same address, page start and page count fields that parseElement reads.
	 */
	public final void setAddresses
	(	long startPageAddress,
		long stopPageAddress,
		long theStartAddress,
		int thePageStart,
		int nPages
	)
	{   startAddress = startPageAddress;
		stopAddress = stopPageAddress;
		documentStartAddress = theStartAddress;
		pageStart = thePageStart;
		pageCount = nPages;
	}
	public final String getDocumentName()
	{	return documentName;
	}
	public final String getDocumentType()
	{	return documentType;
	}
	public final long getStartAddress()
	{	return startAddress;
	}
	public final int getWidth()
	{	return width;
	}
	public final int getHeight()
	{	return height;
	}
	public final int getMarginX()
	{	return marginX;
	}
	public final int getMarginY()
	{	return marginY;
	}
	public final void setNames
	(	String docVersion,String theDocumentName,String theDocumentType
	)
	{   documentName = theDocumentName;
		documentVersion = docVersion;
		documentType = theDocumentType;
	}
	/**
	 * Returns false and leaves every field unchanged when the element is null; otherwise it
	 * returns true whatever attributes are present.
	 */
	public final boolean parseElement(final Element docElement)
	{   boolean retValue = false;
		// Each address falls back to its older attribute name only when the 64-bit name yields 0,
		// so a real address of 0 also triggers the fallback.
		if(docElement != null)
		{   startAddress = getLongAttribute(docElement,"startpageaddress64");
			// older version names
			if(startAddress == 0) startAddress = getLongAttribute(docElement,"startaddress");
			stopAddress = getLongAttribute(docElement,"stoppageaddress64");
			if(stopAddress == 0) stopAddress = getLongAttribute(docElement,"stopaddress");
			documentStartAddress = getLongAttribute(docElement,"documentstartpageaddress64");
			if(documentStartAddress == 0) documentStartAddress = getLongAttribute(docElement,"documentstart");
			pageStart = getIntAttribute(docElement,"pagestart");
			documentVersion = docElement.getAttribute("documentversion");
			documentName = docElement.getAttribute("documentname");
			documentType = docElement.getAttribute("documenttype");
			width = getIntAttribute(docElement,"documentwidth");
			height = getIntAttribute(docElement,"documentheight");
			marginX = getIntAttribute(docElement,"printmarginx");
			marginY = getIntAttribute(docElement,"printmarginy");
			// printmarginex and printmarginey are read only when the primary margin attribute
			// yields 0.
			if(marginX == 0) marginX = getIntAttribute(docElement,"printmarginex");
			if(marginY == 0) marginY = getIntAttribute(docElement,"printmarginey");
			pageCount = getIntAttribute(docElement,"pagecount");
			retValue = true;
		}
		return retValue;
	}
	/**
     * Export contents to string.
     * @return string containing features of object
     */
    @Override
    public final String toString()
    {	String line;
		// The format has 17 placeholders: the tag name and 16 attributes. Values read through a
		// fallback name are written under the primary name, and the three addresses without the 64
		// suffix are written as Position strings, which parseElement does not read back. unit
		// takes the first AudioTypes entry.
		line =
		(
      		String.format
      		(	// page contents
      			"    <%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s />\r\n",
      			// opening tag
       		    "DocumentInfo",
       		    // x64 attributes
      			formatAttribute("startpageaddress64",startAddress),
      			formatAttribute("stoppageaddress64",stopAddress),
      			formatAttribute("documentstartpageaddress64",documentStartAddress),
      			formatAttribute("documentversion",documentVersion),
      			formatAttribute("documentname",documentName),
      			formatAttribute("documenttype",documentType),
      			formatAttribute("documentwidth",width),
      			formatAttribute("documentheight",height),
      			formatAttribute("printmarginx",marginX),
      			formatAttribute("printmarginy",marginY),
		        formatAttribute("pagestart",pageStart),
		        formatAttribute("pagecount",pageCount),
		        // string address attributes
      			formatAttribute("startpageaddress",new Position(startAddress).toString()),
      			formatAttribute("stoppageaddress",new Position(stopAddress).toString()),
      			formatAttribute("documentstartpageaddress",new Position(documentStartAddress).toString()),
      			formatAttribute("unit",AudioTypes.AUDIO_TYPES[0])
      		)
		)
		;
		return line;
	}
}
