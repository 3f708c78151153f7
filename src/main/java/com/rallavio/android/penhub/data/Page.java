/*
 * Database record for one page: its offset, width and height, section and page numbers, and label.
 */
package com.rallavio.android.penhub.data;

import com.rallavio.android.database.Record;

public final class Page implements Record {
    public long offset;
    public int width;
    public int height;
    public int sectionNumber;
    public int pageNumber;
    public String label;
}
