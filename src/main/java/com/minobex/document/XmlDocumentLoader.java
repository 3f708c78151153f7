/*
 * Loads a page from an XML file: the file is parsed, its first page element goes to the inherited
 * parseElement, and on success the page is marked loaded and keeps the path.
 */
package com.minobex.document;

import com.minobex.document.model.Page;
import com.minobex.util.ErrorReporter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlDocumentLoader extends Page
{
/*---------------------------------------------------------------------------*/
	public boolean load(final String filePath)
	{   if(loadFromPath2(filePath))
		{   setFilePath(filePath);
			return true;
		}
		// Nothing is stored on failure, so the previous file path stays in place.
		return false;
	}
/*---------------------------------------------------------------------------*/
    private boolean loadDocument(final Document d)
    {	boolean result =  false;
		// Any exception here is logged and reported as false.
		try
		{   Element pageRoot = (Element)d.getElementsByTagName("page").item(0);
			if(parseElement(pageRoot))
			{   setLoaded();
				result = true;
			}
		}
		catch(Exception e)
		{   ErrorReporter.logException();
		}
		return result;
    }
    private boolean loadFromPath2(final String filePath)
    {	boolean result = false;
		try
		{   Document d = parseFilePath(filePath);
			// A null parse result is logged as a missing document and gives false.
			if(d == null)
			{   Object[] arg = new Object[1];
				arg[0] = getFilePath();
				ErrorReporter.logMissingDocument();
			}
			else
			{   result = loadDocument(d);
			}
		}
		catch(Exception e)
		{   ErrorReporter.logException();
		}
		return result;
    }
}
