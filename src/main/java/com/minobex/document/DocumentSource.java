/*
 * Opens a document file and picks its decoder by name: a name containing ".tgc" anywhere after its
 * first character is read by TgcDocument, any other name by PgcDocument.
 */
package com.minobex.document;

import com.minobex.document.model.Page;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class DocumentSource
{	public abstract int pageCount();
	public abstract Page getPage(int pageSerial);
/*---------------------------------------------------------------------------*/
	public static DocumentSource open(final File doc)
	{   DocumentSource result = null;
		// A missing file yields null rather than an exception.
		if(doc.exists())
		{   FileInputStream in = null;
			try
			{   in = new FileInputStream(doc);
				result = (doc.getName().indexOf(".tgc") > 0) ?
					new TgcDocument(in) :
					new PgcDocument(in)
				;
			}
			catch(IOException e)
			{   result = null;
				// The stream is closed only when decoding throws; on success it stays with the
				// document that was built.
				if(in != null)
				{   try { in.close(); } catch(IOException ignored) {}
				}
			}
		}
		return result;
	}
}
