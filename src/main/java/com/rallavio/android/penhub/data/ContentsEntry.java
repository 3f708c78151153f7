/*
 * One table-of-contents entry; startPoint and endPoint are the position codes bounding its range.
 */
package com.rallavio.android.penhub.data;

public final class ContentsEntry {
    public String title;
    public long startPoint;
    public long endPoint;
    public String thumbnailPath;
	public String path;
}
