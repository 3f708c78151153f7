package com.rallavio.android.penhub.penlinker;

import com.rallavio.android.database.Record;

/**
 * One link area of a page: the rectangle in pen coordinates, the action code and up to four
 * values for it. A row of the penlinker_info table.
 */
public final class PageLink implements Record
{
	public String pageAddress;
	public short left;
	public short top;
	public short right;
	public short bottom;
	public String action;
	public String link1;
	public String link2;
	public String link3;
	public String link4;
}
