/*
 * Stores and looks up handwritten page records in the page_data table, turning each row into a
 * PageData and back. Inserts and updates derive the State code from the owning Document2: a page
 * with no document is Temporary, one in a Normal document is Normal, and one in a Backup document
 * is Backup. Lookups build an AND-joined WHERE clause from only the arguments that are positive or
 * non-null. Rows come back through mapRow, which BaseDao's queryFirst and queryList use to build
 * each result.
 */
package com.rallavio.android.penhub.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.rallavio.android.database.BaseDao;
import com.rallavio.android.database.Record;
import com.rallavio.android.penhub.data.Document2;
import com.rallavio.android.penhub.data.DocumentKind;
import com.rallavio.android.penhub.data.FileKind;
import com.rallavio.android.penhub.data.PageData;
import com.minobex.util.DateUtils;
import com.minobex.util.ErrorReporter;

import java.text.ParseException;
import java.util.ArrayList;

public final class PageDataAdaptor extends BaseDao
{

	/**
	 * The order matters: readPageData reads these columns by position (0 = Idx … 10 =
	 * File_Image_Path), so a reorder here must be matched there.
	 */
	public static final String[] columns = {
		"Idx", "Pen_Info_Idx", "Document_Data_Idx", "Page_Guid", "Page_Address",
		"Page_Address64", "File_Path", "State", "Create_Date", "Modify_Date",
		"File_Image_Path"
	};
	
	public PageDataAdaptor(Context ctx)
	{
		super(ctx);
	}
	
	/**
	 * Returns the new row id, or 0 if building or inserting the row throws; the reporter is called
	 * but the exception is not rethrown.
	 */
	public long insertPage(PageData page, Document2 document)
	{
		long id = 0;
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("Pen_Info_Idx", page.number);
			if (document != null)
			{
				cv.put("Document_Data_Idx", document.id);
				// Any document kind other than Normal is stored as Backup here.
				cv.put("State", document.kind == DocumentKind.Normal? FileKind.Normal.getCode(): FileKind.Backup.getCode());
			}
			else
			{
				cv.put("State", FileKind.Temporary.getCode());
			}
			cv.put("Page_Guid", page.title);
			cv.put("Page_Address", page.subtitle);
			cv.put("Page_Address64", page.timestamp);
			cv.put("File_Path", page.filePath);
			cv.put("Create_Date", DateUtils.getCurrentTime());
			cv.put("File_Image_Path", page.thumbPath);
			// SQLiteDatabase.insert returns -1 rather than throwing on a constraint failure, so
			// callers can get -1 as well as 0.
			id = database.insert("page_data", null, cv);
		}
		catch (Exception e) {
			ErrorReporter.report(); }
		return id;
	}
	
	/**
	 * Fills PageData by column position in the order of the columns array; Document_Data_Idx lands
	 * in page.count.
	 */
	private static PageData readPageData(Cursor cursor)
	{
		PageData page = new PageData();
		page.index = cursor.getInt(0);
		page.number = cursor.getInt(1);
		page.count = cursor.getInt(2);
		page.title = cursor.getString(3);
		page.subtitle = cursor.getString(4);
		page.timestamp = cursor.getLong(5);
		page.filePath = cursor.getString(6);
		page.kind = FileKind.fromCode(cursor.getInt(7));
		try
		{
			// If Create_Date fails to parse, the exception skips the Modify_Date line too, leaving
			// both dates unset; an empty Modify_Date gives null.
			page.createdDate = DateUtils.parseDate(cursor.getString(8));
			page.modifiedDate =
				TextUtils.isEmpty(cursor.getString(9)) ? null : DateUtils.parseDate(cursor.getString(9));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		page.thumbPath = cursor.getString(10);
		return page;
	}

	@Override
	public Record mapRow(Cursor c)
	{
		return readPageData(c);
	}

	/**
	 * Each argument that is positive (or kind when non-null) adds one "col=?" term with its value
	 * in the same position of whereParams, so clause and argument order stay aligned. For example,
	 * findPageByPenAndAddress(5, 123, null) yields "Pen_Info_Idx=? AND Page_Address64=? AND
	 * State<>?" with ["5", "123", Backup code].
	 */
	public PageData findPage(int pageId, int penInfoId, int documentDataId, long pageId64, FileKind kind)
	{
		ArrayList<String> whereClause = new ArrayList<String>();
		ArrayList<String> whereParams = new ArrayList<String>();
		if (pageId > 0)
		{
			whereClause.add("Idx=?");
			whereParams.add(Integer.toString(pageId));
		}
		if (penInfoId > 0)
		{
			whereClause.add("Pen_Info_Idx=?");
			whereParams.add(Integer.toString(penInfoId));
		}
		if (documentDataId > 0)
		{
			whereClause.add("Document_Data_Idx=?");
			whereParams.add(Integer.toString(documentDataId));
		}
		if (pageId64 > 0)
		{
			whereClause.add("Page_Address64=?");
			whereParams.add(Long.toString(pageId64));
		}
		if (kind != null)
		{
			whereClause.add("State=?");
			whereParams.add(Integer.toString(kind.getCode()));
		}
		else if ((pageId <= 0) && (documentDataId == 0) && (kind == null))
		{
			// With no kind, no row id and no document id, Backup pages are excluded, so
			// pen/address lookups return only live pages.
			whereClause.add("State<>?");
			whereParams.add(Integer.toString(FileKind.Backup.getCode()));
		}
		String[] whereArgs = whereParams.toArray(new String[whereParams.size()]);
		// The cast holds because mapRow in this class always builds a PageData.
		return (PageData) queryFirst("page_data", columns, TextUtils.join(" AND ", whereClause), whereArgs);
	}

	public PageData findPage(int pageId)
	{
		return findPage(pageId, 0, 0, 0, null);
	}

	public PageData findPageByPenAndDocument(int penInfoId, int documentDataId, long pageId64, FileKind kind)
	{
		return findPage(0, penInfoId, documentDataId, pageId64, kind);
	}

	public PageData findPageByPenAndAddress(int penInfoId, long pageId64, FileKind kind)
	{
		return findPage(0, penInfoId, 0, pageId64, kind);
	}

	/**
	 * The address range is applied only when both bounds are positive, and both ends are
	 * inclusive; a single positive bound is ignored. The orderBy string is passed through
	 * unchanged.
	 */
	private ArrayList queryPages(int penInfoId, int documentId, long startPageId, long endPageId, FileKind kind, String orderBy)
	{
		ArrayList whereClause = new ArrayList();
		ArrayList whereParams = new ArrayList();
		if (penInfoId > 0)
		{
			whereClause.add("Pen_Info_Idx=?");
			whereParams.add(Integer.toString(penInfoId));
		}
		if (documentId > 0)
		{
			whereClause.add("Document_Data_Idx=?");
			whereParams.add(Long.toString(documentId));
		}
		if ((startPageId > 0) && (endPageId > 0))
		{
			whereClause.add("Page_Address64>=?");
			whereClause.add("Page_Address64<=?");
			whereParams.add(Long.toString(startPageId));
			whereParams.add(Long.toString(endPageId));
		}
		if (kind != null)
		{
			whereClause.add("State=?");
			whereParams.add(Integer.toString(kind.getCode()));
		}
		String[] whereArgs = (String[]) whereParams.toArray(new String[whereParams.size()]);
		return queryList("page_data", columns, TextUtils.join(" AND ", whereClause), whereArgs, orderBy);
	}

	public ArrayList listPagesByPenAndAddressRange(int penInfoId, long startPageId, long endPageId, FileKind kind)
	{
		return queryPages(penInfoId, 0, startPageId, endPageId, kind, null);
	}

	public ArrayList listPagesByPen(int penInfoId, FileKind kind)
	{
		return queryPages(penInfoId, 0, 0, 0, kind, null);
	}

	public ArrayList listPagesByDocument(int documentId, FileKind kind, String orderBy)
	{
		return queryPages(0, documentId, 0, 0, kind, orderBy);
	}

	public ArrayList listPagesByPenWithOrder(int penInfoId, FileKind kind, String orderBy)
	{
		return queryPages(penInfoId, 0, 0, 0, kind, orderBy);
	}

	public ArrayList listPagesByDocumentId(int documentId)
	{
		return queryPages(0, documentId, 0, 0, null, null);
	}

	/**
	 * Returns false without touching the table when id is not positive. Otherwise it returns true
	 * whenever delete does not throw, even if no row matched.
	 */
	public boolean deletePage(int id)
	{
		ArrayList<String> whereClause = new ArrayList<String>();
		ArrayList<String> whereParams = new ArrayList<String>();
		if (id > 0)
		{
			whereClause.add("Idx=?");
			whereParams.add(Integer.toString(id));
		}
		else
		{
			return false;
		}
		String[] whereArgs = whereParams.toArray(new String[whereParams.size()]);
		boolean result = false;
		try
		{
			database.delete("page_data", TextUtils.join(" AND ", whereClause), whereArgs);
			result = true;
		}
		catch (Exception localException) {}
		return result;
	}

	public boolean updatePageDocument(int id, Document2 document)
	{
		return updatePage(id, null, null, document, null);
	}

	public boolean updatePageFile(int id, String filePath, String thumbPath, Document2 document)
	{
		return updatePage(id, filePath, thumbPath, document, null);
	}

	/**
	 * Returns true only when exactly one row with this Idx was updated. Modify_Date is always
	 * stamped.
	 */
	public boolean updatePage(int id, String filePath, String thumbPath, Document2 document, FileKind kind)
	{
		// An explicit kind wins. Otherwise State follows the document as in insertPage; a document
		// of any other kind leaves State unchanged.
		if ((kind == null) && (document == null))
		{
			kind = FileKind.Temporary;
		}
		else if ((kind == null) && (document != null) && (document.kind == DocumentKind.Normal))
		{
			kind = FileKind.Normal;
		}
		else if ((kind == null) && (document != null) && (document.kind == DocumentKind.Backup))
		{
			kind = FileKind.Backup;
		}
		ContentValues cv = new ContentValues();
		if (document != null)
		{
			cv.put("Document_Data_Idx", document.id);
		}
		// An empty or null filePath keeps the stored File_Path.
		if (!TextUtils.isEmpty(filePath))
		{
			cv.put("File_Path", filePath);
		}
		if (kind != null)
		{
			cv.put("State", Integer.toString(kind.getCode()));
		}
		cv.put("Modify_Date", DateUtils.getCurrentTime());
		// Written even when thumbPath is null, so updatePageDocument sets File_Image_Path to NULL.
		cv.put("File_Image_Path", thumbPath);
		return 1 == database.update("page_data", cv, "Idx=?", new String[] { Integer.toString(id) });
	}

	public int countTemporaryPagesByPen(int penInfoId)
	{
		Cursor c = database.rawQuery("SELECT COUNT(0) FROM page_data WHERE Pen_Info_Idx=" + penInfoId + " AND State=?", new String[] { Integer.toString(FileKind.Temporary.getCode()) });
		int count = 0;
		// Returns 0 when the cursor is null or has no rows.
		if ((c != null) && (c.getCount() > 0))
		{
			c.moveToFirst();
			count = c.getInt(0);
			c.close();
		}
		return count;
	}

	public int countPagesInDocument(int documentId)
	{
		Cursor c = database.rawQuery("SELECT COUNT(0) FROM page_data WHERE Document_Data_Idx=" + documentId, null);
		int count = 0;
		if ((c != null) && (c.getCount() > 0))
		{
			c.moveToFirst();
			count = c.getInt(0);
			c.close();
		}
		return count;
	}
}
