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
		if(doc.exists())
		{   try
			{   result = (doc.getName().indexOf(".tgc") > 0) ?
					new TgcDocument(new FileInputStream(doc)) :
					new PgcDocument(new FileInputStream(doc))
				;
			}
			catch(IOException e)
			{   result = null;
			}
		}
		return result;
	}
}
