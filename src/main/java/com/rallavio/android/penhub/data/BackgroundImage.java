package com.rallavio.android.penhub.data;

import com.rallavio.android.database.Record;

/**
 * Background image of a page, stored in Document_Image_Data. pageId is the page address as
 * Position text, offset the page number in its document.
 */
public final class BackgroundImage implements Record {
    public int id;
    public String pageId;
    public long pageAddress;
    public int offset;
    public String filePath;
}
