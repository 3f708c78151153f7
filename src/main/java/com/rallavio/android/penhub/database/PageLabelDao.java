/*
 * Maps document_page_map rows to Page objects. listLabels returns every row of one document info
 * id in the caller's order, each mapped by readLabel. insertLabel writes a Page back using the
 * same field-to-column pairing.
 */
package com.rallavio.android.penhub.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rallavio.android.database.BaseDao;
import com.rallavio.android.database.Record;
import com.rallavio.android.penhub.data.Page;

import java.util.ArrayList;

/**
 * Document_Page_Map rows as Page: sectionNumber is the document info id, offset the page address
 * and height the page number shown to the user.
 */
public final class PageLabelDao extends BaseDao
{

	/**
	 * Only these five columns are read, and readLabel takes them by position in this order.
	 */
	public static final String[] columns = {
		"Document_Info_Idx", "Page_Address", "Page_Address64", "Page_Number", "Page_Display_Number"
	};

	public PageLabelDao(Context ctx)
	{
		super(ctx);
	}

	private static Page readLabel(Cursor cursor)
	{
		Page page = new Page();
		page.sectionNumber = cursor.getInt(0);
		page.label = cursor.getString(1);
		page.offset = cursor.getLong(2);
		page.pageNumber = cursor.getInt(3);
		page.height = cursor.getInt(4);
		return page;
	}

	@Override
	public Record mapRow(Cursor c)
	{
		return readLabel(c);
	}

	public ArrayList listLabels(int documentInfoId, String orderBy)
	{
		// orderBy is handed to queryList unchanged, for example "Page_Number" to list pages by
		// number.
		return queryList("document_page_map", columns, "Document_Info_Idx=?", new String[] { Integer.toString(documentInfoId) }, orderBy);
	}

	public long insertLabel(Page page)
	{
		ContentValues cv = new ContentValues();
		cv.put("Document_Info_Idx", page.sectionNumber);
		cv.put("Page_Address", page.label);
		cv.put("Page_Address64", page.offset);
		cv.put("Page_Number", page.pageNumber);
		cv.put("Page_Display_Number", page.height);
		return database.insert("document_page_map", null, cv);
	}
}
