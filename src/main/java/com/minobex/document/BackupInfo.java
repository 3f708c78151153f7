/*
 * Writes and reads a small backup descriptor XML: a DOTnoteBackup root with a version attribute
 * and one AdditionalInfo child that carries the date and database version. write emits the text
 * straight onto the stream, and readInfo parses a file with the XmlHelper parser to fill the same
 * two fields, so output from write reads back. The class also holds directory tables built from
 * AppPaths.
 */
package com.minobex.document;

import com.rallavio.android.penhub.AppPaths;
import com.minobex.stream.BigEndianOutputStream;
import com.minobex.xml.StreamWritable;
import com.minobex.xml.XmlHelper;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class BackupInfo extends XmlHelper implements StreamWritable
{
    public static final String   ROOT_DIR = AppPaths.appDataDir;

    /**
     * Each row pairs an AppPaths directory with a label, path first and label second.
     */
    public final static String[][] FOLDER_MAP = new String[][] {
    		new String[] { AppPaths.inboxDir, "InBox" },
    		new String[] { AppPaths.backupDir, "Backup"},
    		new String[] { AppPaths.resourceDir, "/Resource"},
    		new String[] { AppPaths.outboxDir, "OutBox"}
    };
    
    public static final String[] TEMP_DIRS = new String[]
    {
        ROOT_DIR + "/TempMoving", ROOT_DIR + "/TempExtract",
                AppPaths.cacheDir, AppPaths.tempDir,
                AppPaths.traceDir
    };

    /**
     * Written as the version attribute; readInfo accepts only "1.0".
     */
    private String               VERSION  = "1.0";
    private String               backupDate      = "";
    private int                  dbVersion = 0;


    public final String getDate()
    {
        return backupDate;
    }
    public final void setDbVersion(int version) {
        this.dbVersion = version;
    }
    public final void setDate(String date)
    {
        this.backupDate = date;
    }

    @Override
    public final boolean write(BigEndianOutputStream stream)
            throws IOException
    {
        stream.writeRawString(xmlHeader());
        stream.writeRawString(String.format("<%s%s>\r\n", "DOTnoteBackup",
                formatAttribute("version", VERSION)));
        // An empty date drops the date attribute, because the string formatAttribute omits empty
        // values, while dbversion is always written, even as 0.
        stream.writeRawString(String.format("  <%s%s%s />\r\n", "AdditionalInfo",
                formatAttribute("date", backupDate),
                formatAttribute("dbversion", dbVersion)) );
        stream.writeRawString(String.format("</%s>\r\n", "DOTnoteBackup"));

        return true;
    }

    public final boolean readInfo(File file) throws IOException
    {
        Document doc;

        doc = parseFile(file);

        if (doc != null) {
            Element docInfo = (Element)doc
                    .getElementsByTagName("DOTnoteBackup").item(0);
            if (docInfo == null) {
                return false;
            }

            String versionAttr = docInfo.getAttribute("version");
            // Any other version, including a missing attribute, aborts with an IOException rather
            // than returning false.
            if (!versionAttr.equals("1.0")) {
                throw new IOException("Cannot Open File (" + VERSION + ")");
            }
            
            NodeList infoList = docInfo.getElementsByTagName("AdditionalInfo");
            if (infoList.getLength() == 0) {
                return false;
            }
            Element info = (Element)infoList.item(0);
            backupDate = info.getAttribute("date");
            // A missing or non-numeric dbversion reads as 0.
            dbVersion = getIntAttribute(info, "dbversion");
                
            return true;
        }

        return false;
    }

    public final int getDbVersion() {
        return dbVersion;
    }
}
