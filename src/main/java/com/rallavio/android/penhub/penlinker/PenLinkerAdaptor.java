/*
 * Stores pen-linker hotspots in the penlinker_info table, one row per rectangle on a page address
 * with an action and up to four link strings. PenlinkerHandler seeds the table once through
 * insertLink and later resolves pen touches through findLinkAt, which loads a page's rows through
 * mapRow and hit-tests them in memory.
 */
package com.rallavio.android.penhub.penlinker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.rallavio.android.database.BaseDao;
import com.rallavio.android.database.Record;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PenLinkerAdaptor extends BaseDao
{
	
	/**
	 * mapRow reads columns 2–10 by position, so this order must match it.
	 */
	public static final String[] columns = {
		"id", "pageaddress", "ltx", "lty",
		"rbx", "rby", "action", "link1",
		"link2", "link3", "link4"
	};
	
	public PenLinkerAdaptor(Context ctx)
	{
		super(ctx);
	}
	
	/**
	 * Returns the row id, 0 if an exception was caught and logged, or -1 if SQLite's insert
	 * reports a failure.
	 */
	public long insertLink(PageLink link)
	{
		long id = 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put("pageaddress", link.pageAddress);
			cv.put("ltx", link.left);
			cv.put("lty", link.top);
			cv.put("rbx", link.right);
			cv.put("rby", link.bottom);
			cv.put("action", link.action);
			cv.put("link1", link.link1);
			cv.put("link2", link.link2);
			cv.put("link3", link.link3);
			cv.put("link4", link.link4);
			id = database.insert("penlinker_info", null, cv);
		}
		catch (Exception e) {
			Log.e("PenLinkerAdaptor", "[Penlinker] - Add()::Exception @ DB insert" + e.getMessage());
		}
		return id;
	}
	
	@Override
	public Record mapRow(Cursor c)
	{
		// Only the rectangle, action and links are read; the id and pageaddress columns stay unset
		// on the returned link. The cast to short keeps the low 16 bits of each stored int.
		PageLink link = new PageLink();
		link.left = (short)c.getInt(2);
		link.top = (short)c.getInt(3);
		link.right = (short)c.getInt(4);
		link.bottom = (short)c.getInt(5);
		link.action = c.getString(6);
		link.link1 = c.getString(7);
		link.link2 = c.getString(8);
		link.link3 = c.getString(9);
		link.link4 = c.getString(10);
		return link;
	}
	
	/**
	 * Returns the first row in query order whose rectangle contains the point, with all four edges
	 * inclusive. For example, a link spanning (10,20)–(30,40) matches (30,25) but not (31,25). A
	 * null pageAddress adds no filter.
	 */
	public PageLink findLinkAt(String pageAddress, short x, short y)
	{
		ArrayList<String> whereClause = new ArrayList<String>();
		ArrayList<String> whereParams = new ArrayList<String>();
		if (pageAddress != null) {
			whereClause.add("pageaddress=?");
			whereParams.add(pageAddress);
		}
		String[] whereArgs = whereParams.toArray(new String[whereParams.size()]);
		
		List list = queryList("penlinker_info", columns,
			TextUtils.join(" AND ", whereClause), whereArgs, null);
		if (list != null)
		{
			Iterator iterator = list.iterator();
			do
			{
				if (!iterator.hasNext()) {
					break;
				}
				PageLink info = (PageLink)iterator.next();
				if ((x >= info.left) && ( y >= info.top) && (x <= info.right) && (y <= info.bottom)) {
					return info;
				}
			} while (true);
		}
		return null;
	}
	
	/**
	 * Used to decide whether the table still needs seeding from assets.
	 */
	public boolean hasLinks()
	{
		List list = queryList("penlinker_info", columns, null, null, null);
		return list != null && list.size() > 0;
	}
}
