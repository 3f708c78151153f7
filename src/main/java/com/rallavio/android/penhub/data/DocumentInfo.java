/*
 * Holds a document's metadata together with a lazily created map from long keys to Page objects.
 * putPage fills the map, and getPage and getPages read it. Both readers return null before the
 * first putPage.
 */
package com.rallavio.android.penhub.data;

import com.rallavio.android.database.Record;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

public final class DocumentInfo implements Record {
    public int id;
    public int version;
    public ItemState state;
    public int pageCount;
    public long createdTime;
    public long modifiedTime;
    public String fileName;
    public String creator;
    public String title;
    public String subject;
    public String category;
    public String description;
    public Date date;
    public String keywords;
    public int dpi;
    public int pageWidth;
    public int pageHeight;
    public int orientation;
    public int paperSize;
    public int revision;
    public String language;
    
    /**
     * putPage and getPage both box their keys as Long, so lookups match the stored keys.
     */
    private HashMap pageMap = null;
    
    public static boolean isDotMaker(DocumentInfo docInfo) {
        // A null document gives false; the creator name is compared ignoring case.
        if (docInfo != null && docInfo.creator.equalsIgnoreCase("DOTmaker")) {
            return true;
        }
        return false;
    }
    
    public final Page getPage(long keyInfo) {
        return pageMap != null && pageMap.containsKey(keyInfo) 
            ? (Page) pageMap.get(keyInfo) : null; 
    }

    public final String getName() {
        // Removes every .sym in the file name; a null fileName throws.
        return fileName.replace(".sym", "");
    }

    public final void putPage(long key, Page page) {
        if (pageMap == null)
            pageMap = new HashMap();
        // The first page stored under a key is kept; later puts with that key are ignored.
        if (!pageMap.containsKey(key)) {
            pageMap.put(key, page);
        }
    }
    
    public final Collection getPages() {
        // Returns the map's live values view, so it reflects later puts.
        return pageMap == null ? null : pageMap.values();
    }
    
    // A DOTnote document counts only for one of these fixed value pairs.
    public final boolean isDotNote() {
        // The creator is compared ignoring case, and a null creator throws a NullPointerException.
        if (this != null && creator.equalsIgnoreCase("DOTnote")) {
            if ((createdTime == 1302921278931036L && modifiedTime == 1302921278935079L) 
                    || (createdTime == 1883466337767452L && modifiedTime == 1883466337771551L)
                    || (createdTime == 1302921278926940L && modifiedTime == 1302921278931007L) 
                    || (createdTime == 1302921278918748L && modifiedTime == 1302921278926883L)
                    || (createdTime == 1688849877045275L && modifiedTime == 1688849877057590L)
                    || (createdTime == 1688849877160012L && modifiedTime == 1688849877164120L)) {
                return true;
            }
        }
        return false;
    }
}
