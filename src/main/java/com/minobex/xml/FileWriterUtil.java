/*
 * Writes any StreamWritable to a file through a BigEndianOutputStream and reports the outcome as a
 * boolean instead of throwing.
 */
package com.minobex.xml;

import com.minobex.stream.BigEndianOutputStream;
import com.minobex.util.ErrorReporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileWriterUtil extends XmlBase
{
    public static boolean writeFile(final File file, final StreamWritable writable)
    {
        boolean succeeded = false;

        try
        {
        	// Creates missing parent directories and the file itself; an existing file is
        	// overwritten by the FileOutputStream below.
        	if (!file.exists()) {
        		File parent = new File(file.getParent());
        		parent.mkdirs();
        		file.createNewFile();
        	}
            final FileOutputStream outputStream = new FileOutputStream(file);
            try
            {
                writable.write(new BigEndianOutputStream(outputStream));
            }
            finally
            {
                // Closed in finally so the file is released even when write throws.
                outputStream.close();
            }
            succeeded = true;
        }
        catch (final FileNotFoundException e)
        {
            // can't do anything
        }
        catch (IOException e)
        {
            // Other I/O failures are reported before returning false; FileNotFoundException,
            // caught first as the narrower type, returns false silently.
            ErrorReporter.report();
        }

        return succeeded;
    }

}
