/*
 * Reads and writes document_info rows as DocumentInfo through BaseDao. readDocumentInfo feeds
 * mapRow for queryFirst, and insert writes the same fields in the same column order. findDocument
 * builds its filter from an id, the Delete state and a page address. updateState changes only the
 * State column of one row.
 */
package com.rallavio.android.penhub.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.rallavio.android.database.BaseDao;
import com.rallavio.android.database.Record;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.penhub.data.ItemState;
import com.minobex.util.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Document_Info rows as DocumentInfo. A document covers the page addresses from Start_Address64
 * (createdTime) to Stop_Address64 (modifiedTime), both inclusive.
 */
public final class DocumentRepository extends BaseDao
{

	/**
	 * Position in this array is the cursor index that readDocumentInfo reads, and insert writes
	 * each field to the column at the matching position, so the three must change together.
	 */
	public static final String[] columns = {
		"Idx", "Content_Id", "Content_Name", "File_Name", "File_Guid",
		"Version", "Type", "Page_Width", "Page_Height", "Page_Count",
		"Print_Margin_X", "Print_Margin_Y", "License_Address", "Start_Address", "Stop_Address",
		"Start_Address64", "Stop_Address64", "Start_Offset", "Stop_Offset", "State",
		"Create_Date"
	};

	public DocumentRepository(Context ctx)
	{
		super(ctx);
	}

	/**
	 * Cursor indexes follow the order of the columns array.
	 */
	private static DocumentInfo readDocumentInfo(Cursor cursor)
	{
		DocumentInfo info = new DocumentInfo();
		info.id = cursor.getInt(0);
		info.version = cursor.getInt(1);
		info.title = cursor.getString(2);
		info.fileName = cursor.getString(3);
		info.subject = cursor.getString(4);
		info.description = cursor.getString(5);
		info.creator = cursor.getString(6);
		info.pageWidth = cursor.getInt(7);
		info.pageHeight = cursor.getInt(8);
		info.paperSize = cursor.getInt(9);
		info.orientation = cursor.getInt(10);
		info.dpi = cursor.getInt(11);
		info.language = cursor.getString(12);
		info.category = cursor.getString(13);
		info.keywords = cursor.getString(14);
		info.createdTime = cursor.getLong(15);
		info.modifiedTime = cursor.getLong(16);
		info.pageCount = cursor.getInt(17);
		info.revision = cursor.getInt(18);
		info.state = ItemState.fromCode(cursor.getInt(19));
		try
		{
			// A Create_Date that fails to parse is logged and leaves date unset, while the other
			// fields are already filled.
			info.date = DateUtils.parseDate(cursor.getString(20));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return info;
	}

	@Override
	public Record mapRow(Cursor c)
	{
		return readDocumentInfo(c);
	}

	/**
	 * Returns -1 when SQLite rejects the insert, e.g. when a NOT NULL text is null.
	 */
	public long insert(DocumentInfo info)
	{
		ContentValues cv = new ContentValues();
		cv.put("Content_Id", info.version);
		cv.put("Content_Name", info.title);
		cv.put("File_Name", info.fileName);
		cv.put("File_Guid", info.subject);
		cv.put("Version", info.description);
		cv.put("Type", info.creator);
		cv.put("Page_Width", info.pageWidth);
		cv.put("Page_Height", info.pageHeight);
		cv.put("Page_Count", info.paperSize);
		cv.put("Print_Margin_X", info.orientation);
		cv.put("Print_Margin_Y", info.dpi);
		cv.put("License_Address", info.language);
		cv.put("Start_Address", info.category);
		cv.put("Stop_Address", info.keywords);
		// The two 64-bit address bounds come from createdTime and modifiedTime, and findDocument
		// compares a page address against them.
		cv.put("Start_Address64", info.createdTime);
		cv.put("Stop_Address64", info.modifiedTime);
		cv.put("Start_Offset", info.pageCount);
		cv.put("Stop_Offset", info.revision);
		cv.put("State", info.state.toCode());
		cv.put("Create_Date", DateUtils.getCurrentTime());
		return database.insert("document_info", null, cv);
	}

	/**
	 * A positive parentId selects that row. A positive address selects the document whose range
	 * holds it; without a parentId, documents in the Delete state are passed over.
	 */
	public DocumentInfo findDocument(int parentId, long createdTime)
	{
		ArrayList<String> whereClause = new ArrayList<String>();
		ArrayList<String> whereParams = new ArrayList<String>();
		// With a positive parentId the Delete-state filter is not added, so a deleted row can
		// still be found by its id.
		if (parentId > 0)
		{
			whereClause.add("Idx=?");
			whereParams.add(Integer.toString(parentId));
		}
		else
		{
			whereClause.add("State<>?");
			whereParams.add(Integer.toString(ItemState.Delete.toCode()));
		}
		// For example, an address of 500 matches a row with Start_Address64 400 and Stop_Address64
		// 600, and also one with bounds 500 and 500. Both terms take the same value, so it is
		// added twice to give each ? an argument. A non-positive address adds no range terms.
		if (createdTime > 0)
		{
			whereClause.add("Start_Address64<=?");
			whereClause.add("Stop_Address64>=?");
			whereParams.add(Long.toString(createdTime));
			whereParams.add(Long.toString(createdTime));
		}
		String[] whereArgs = whereParams.toArray(new String[whereParams.size()]);
		return (DocumentInfo) queryFirst("document_info", columns, TextUtils.join(" AND ", whereClause), whereArgs);
	}

	public DocumentInfo findDocument(long createdTime)
	{
		// Searches every document not in the Delete state for the range holding the address.
		return findDocument(0, createdTime);
	}

	public boolean updateState(int id, ItemState state)
	{
		ContentValues cv = new ContentValues();
		cv.put("State", state.toCode());
		// True only when exactly one row had its State changed, so an unknown id gives false.
		return 1 == database.update("document_info", cv, "Idx=?", new String[] { Integer.toString(id) });
	}
}
