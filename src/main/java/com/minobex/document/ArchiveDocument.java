/*
 * Loads a page from a serialized file through SerializeUtil, either into a caller's page or into a
 * new ArchiveDocument, and records the file path on success. Each load is given a SerializeState:
 * loadFromPath2 and load use the instance's state field, and cancel sets that same object enabled.
 */
package com.minobex.document;

import com.minobex.document.model.Page;
import com.minobex.serialize.SerializeState;
import com.minobex.serialize.SerializeUtil;

import java.io.File;

public final class ArchiveDocument extends XmlDocumentLoader
{
	SerializeState state = new SerializeState();
	/**
	 * On success stores the absolute path and then calls linkAudio; on failure it returns false
	 * and leaves the page's path unset.
	 */
	public static boolean loadInto(File file, Page page, SerializeState state) {
        boolean result = false;

        if (SerializeUtil.load(file, state, page))
        {
        	page.setFilePath(file.getAbsolutePath());
        	page.linkAudio();
            result = true;
        }

        return result;
		
	}

	/**
	 * Returns null on any failure; setLoaded runs only after a successful load into the new
	 * document.
	 */
	public static ArchiveDocument loadFromPath2(String filePath) {
        boolean success = false;        
        ArchiveDocument doc = new ArchiveDocument();
        if ( loadInto(new File(filePath), doc, doc.state) ) {
        	doc.setLoaded();
        	success = true;
        }
       
        if (success) {
            return doc;
        } else {
            return null;
        }

	}

	public final void cancel()
	{
		this.state.setEnabled(true);
	}

    @Override
    public final boolean load(String path)
    {
        boolean result = false;

        // Unlike loadInto, keeps the path exactly as given and does not call linkAudio.
        if (SerializeUtil.load(new File(path), state, this))
        {
            setFilePath(path);
            result = true;
        }

        return result;
    }

    /**
     * The file name without its extension, e.g. "123" for ".../123.xds".
     */
    public final String getBaseName()
    {
        String name = getFileName();
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a name such as ".xds" whole; "a.b.xds" gives "a.b".
        return (dot > 0) ? name.substring(0, dot) : name;
    }

}
