/*
 * Opens and saves a zip container whose DocumentInfo.xml lists sections, each a Document2 holding
 * pages. open extracts the zip, using the password from GetPassword, into a work directory, then
 * parses DOTFileInfo and builds one section per DOTStroke element. saveToDir reverses this: it
 * writes DocumentInfo.xml through write and each page into a folder named after its section's pen
 * serial, adding every file to a new zip. The extraction directory is deleted on failure, and
 * later only when the caller asked for cleanup.
 */
package com.minobex.document;

import android.text.TextUtils;
import android.util.Log;

import com.minobex.archive.ZipArchiver;
import com.minobex.archive.ZipExtractor;
import com.minobex.document.loader.CachedDocument;
import com.minobex.document.model.Page;
import com.minobex.document.model.Position;
import com.minobex.serialize.SerializeState;
import com.minobex.stream.BigEndianOutputStream;
import com.minobex.xml.FileWriterUtil;
import com.minobex.xml.StreamWritable;
import com.minobex.xml.XmlHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Dnt extends XmlHelper implements StreamWritable
{
    /**
     * Directory the zip is extracted into; null before extraction and after deleteTempDir.
     */
    private String tempDir = null;
    private String version = "3.0";

    private Vector    spareList = new Vector();
    private Vector    sections  = new Vector();
    /**
     * Whether deleteTempDir may remove tempDir; extract sets it true while working, then to the
     * caller's cleanup choice.
     */
    private boolean   ownsTempDir = false;
    
    /**
     * Set through cancel and passed to the extractor and to each CachedDocument.
     */
    SerializeState cancelToken = new SerializeState();
    private String sourcePath = null;
    
    static {
        // The native library must load before GetPassword can be called; if it cannot load, class
        // initialisation fails.
        System.loadLibrary("dotnote");
    }
    public native static String GetPassword(); 
    
    private boolean parseSections(Element docInfo) throws IOException {
        if (docInfo == null)
            return false;
        
        version = docInfo.getAttribute("version");
        // Only version 3.0 is accepted; anything else throws instead of returning false, so
        // callers see an IOException.
        if (!version.equals("3.0")) {
             throw new IOException("Cannot Open DNT under 3.0 (" + version + ")");
        }
             
        NodeList sectionNode = docInfo.getElementsByTagName("DOTStroke");
        for (int i = 0; i < sectionNode.getLength(); i++) {
            Element element = (Element)sectionNode.item(i);
            String filename = element.getAttribute("filetype");
            // A non-empty filetype other than the first archive type ("zip") is parsed directly as
            // a Document2; an empty filetype or "zip" takes the cached path, which also requires a
            // filename attribute.
            if (filename.length() > 0 && filename.compareTo(ArchiveTypes.ARCHIVE_TYPES[0]) != 0) {
                Document2 document = new Document2();
                
                if (!document.parseDocument(element, tempDir) ) {
                    return false;
                }

                if (!this.addSection(document))
                    return false;
                    
            } else {
                filename = element.getAttribute("filename");
                if (filename == null || filename.length() <= 0) {
                    return false;
                }
                // CachedDocument must be a Document2, since addSection accepts it; it receives the
                // cancel token before parsing.
                CachedDocument cd = new CachedDocument();

            	cd.setDefaultName(sourcePath);

                cd.setStopFlag(cancelToken);
                // Parsing and formatStartPageAddress must both succeed; the first failure ends the
                // loop with earlier sections still added.
                if ( !cd.parseDocument(element, tempDir)) {
                    return false;
                } else if ( !cd.formatStartPageAddress() ) {
                    return false;
                }
                cd.setDefaultName(sourcePath);
                if (!addSection(cd))
                    return false;

            }
        }
        
        return true;
    }
    
	private boolean extract(String zipPath, String zipDir, boolean cleanup) throws IOException {
        // Set before extraction so that any failure below removes the partly extracted directory.
        ownsTempDir = true;

  		File zipFile = new File(zipPath);
        
        if (!zipFile.exists()) {
            throw new FileNotFoundException(zipPath);
        }

		// TextUtils.isEmpty(null) is true, so this is zipDir/<zip name>.DIR; "/tmp" with "a.dnt"
		// gives "/tmp/a.dnt.DIR".
		tempDir = zipDir + "/" + (TextUtils.isEmpty(null) ? zipFile.getName() : null) + ".DIR";
		ZipExtractor zipExtractor = new ZipExtractor(zipPath, tempDir);
		zipExtractor.setPassword(GetPassword());		    
        
		try {
			// A false result deletes the directory and returns false without parsing anything.
			if (!zipExtractor.extractOrCleanup(false, cancelToken)) {
				deleteTempDir();	
				return false;
			}
		
			Document docInfo = parseFile(new File(tempDir, "DocumentInfo.xml"));
			// A missing DOTFileInfo root gives null, which parseSections rejects.
			if (docInfo == null || !parseSections((Element) docInfo.getElementsByTagName("DOTFileInfo").item(0))) {
			    deleteTempDir();
			    return false;
			}
            // From here the caller's cleanup choice decides whether finalize or a later
            // deleteTempDir removes the extracted files.
            ownsTempDir = cleanup;
		} catch (IOException e) {
			// Removes the owned directory before rethrowing, including after the version-check
			// exception.
			deleteTempDir();
			throw e;
		}
		
        return true; 
            
	}

    private void deleteTempDir() {
        // tempDir is cleared even when not owned, so repeated calls do nothing.
        if (tempDir != null) {
            if (ownsTempDir) {                
                ZipArchiver.deleteFile(new File(tempDir));
            }
            tempDir = null;
        }
    }

    public final Document2 getSection(int index)
    {
        // Vector.elementAt throws for an index outside 0 to getSectionCount() - 1.
        return (Document2)sections.elementAt(index);
    }

    public final void cancel()
    {
    	cancelToken.setEnabled(true);
    }
    
    @Override
    public final boolean write(BigEndianOutputStream stream) throws IOException
    {
        stream.writeRawString(xmlHeader());
        stream.writeRawString(String.format("<%s%s>\r\n", "DOTFileInfo",
                formatAttribute("version", version)));
        StringBuffer sb = new StringBuffer();

        long startAddress = 0;
        long stopAddress = 0;

        for (int j = 0; j < sections.size(); j++) {
            startAddress =  ((Document2)sections.elementAt(j)).getFirstPageAddress();
            stopAddress =  ((Document2)sections.elementAt(j)).getLastPageAddress();
        }
        // With no sections both addresses stay 0; each address is written both as a number and as
        // Position text.
        stream.writeRawString(String.format("  <%s%s%s%s%s />\r\n", "AddressInfo", formatAttribute("startpageaddress64", startAddress), formatAttribute("stoppageaddress64", stopAddress),  
        		formatAttribute("startpageaddress", new Position(startAddress).toString()), formatAttribute("stoppageaddress", new Position(stopAddress).toString())));
        stream.writeRawString(String.format("  <%s%s%s />\r\n", "ImageInfo",
                formatAttribute("path", "Big"),
                formatAttribute("thumbnail", "Small")));

        // Each section streams its own XML between ImageInfo and the closing tag.
        for (int i = 0; i < sections.size(); i++) {
            ((Document2)sections.elementAt(i)).write(stream);
        }
        
        stream.writeRawString(sb.toString());
        stream.writeRawString(String.format("</%s>\r\n", "DOTFileInfo"));
        return true;
    }
    public final boolean addSection(Document2 page)
    {
        if (page == null) {
            return false;
        }

        return (sections.add(page));
    }
    public final boolean saveToDir(String path) throws IOException, CloneNotSupportedException {
       
        // A document with no sections is not saved.
        if (sections.size() == 0) {
            return false;
        }
        String tempDirStr = path + ".DIR";
        File tempDir = new File(tempDirStr);
        
        // An existing work directory is removed first so the new one starts empty before
        // DocumentInfo.xml is created in it.
        if (tempDir.exists()) {
             ZipArchiver.deleteFile(tempDir);
         }

        if ( !tempDir.mkdirs() )
        {
            Log.e("DNT", "[ADP601] creating of Zipdir is failed");
            return false;
        }
        
        File docInfo = new File(tempDir, "DocumentInfo.xml");
        
        if (docInfo.createNewFile()) {            
            String fileName = docInfo.getAbsolutePath();
            File xmlFile = new File(fileName);
            // DocumentInfo.xml comes from this object's write and sits at the archive root.
            if (FileWriterUtil.writeFile(xmlFile, this)) {
                ZipArchiver zipArchiver = new ZipArchiver();
                zipArchiver.setPassword(GetPassword());
                zipArchiver.createArchive(path);
                zipArchiver.addFile(docInfo, "");
                
                
                // Pages go to <work dir>/<pen serial>/<page file name> and into the zip under
                // "<pen serial>/"; the first failed write or add returns false.
                for (int i = 0; i < sections.size(); i++) {
                    File dir = new File(tempDir, getSection(i).getPenSerialText());
                    dir.mkdirs();

                    for (int j = 0; j < getSection(i).getPageCount(); j++) {
                        File pageFile = new File(dir, getSection(i).getPageAt(j).getFileName());
                        Page page = getSection(i).getPageAt(j);
                        boolean result = FileWriterUtil.writeFile(pageFile,page);
                        if (result) {
                            // Marked loaded only after its file was written.
                            page.setLoaded();
                        }
                        else { return false; }
                        String pen = getSection(i).getPenSerialText();
                        
                        if (!zipArchiver.addFile(pageFile, pen + "/")) {
                            return false;
                        }
                    }
                }
                
        		return true;
            }
       }

       return false;

    }
    public final boolean open(String path, String tempDir, boolean cleanup) throws IOException {
    	
        // Returns false or throws just as extract does; cleanup decides whether the extracted
        // directory is removed later.
        if ( !extract(path, tempDir, cleanup) )
        {
            return false;
        }
	     return true;
    }
    public final int getSectionCount()
    {
        return sections.size();
    }
    

    @Override
    protected void finalize() {
        
        deleteTempDir();
    }    
    
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(xmlHeader());
        sb.append(String.format("<%s%s>\r\n", "DOTFileInfo", formatAttribute(
                "version", version)));
        StringBuffer sb2 = new StringBuffer();

        long startAddress = 0;
        long stopAddress = 0;

        for (int j = 0; j < sections.size(); j++) {
            startAddress =  getSection(j).getFirstPageAddress();
            stopAddress =  getSection(j).getLastPageAddress();
     
            sb2.append(getSection(j).toString());
        }
    
        sb.append(String.format("  <%s%s%s%s%s/>\r\n", "AddressInfo", formatAttribute("startpageaddress64", startAddress), formatAttribute("stoppageaddress64", stopAddress),  
        		formatAttribute("startpageaddress", new Position(startAddress).toString()), formatAttribute("stoppageaddress", new Position(stopAddress).toString())));
        sb.append(String.format("  <%s%s%s />\r\n", "ImageInfo", formatAttribute(
                "path", "Big"), formatAttribute("thumbnail", "Small")));
        sb.append(sb2.toString());
        sb.append(String.format("</%s>\r\n", "DOTFileInfo"));

        return sb.toString();
    }
}
