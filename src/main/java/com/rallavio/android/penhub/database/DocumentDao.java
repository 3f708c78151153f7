/*
 * Maps document_data rows to and from Document2 through the BaseDao helpers. readDocument turns a
 * cursor row into a Document2 for mapRow, which queryFirst and queryList use. The finders share
 * addFilters, so each optional argument adds one "column=?" term together with its string
 * argument. Insert sets Create_Date and update sets Modify_Date, both from
 * DateUtils.getCurrentTime.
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
import com.minobex.util.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Document_Data rows as Document2: Pen_Info_Idx is sequence, Document_Info_Idx is pageCount and
 * State is the DocumentKind code.
 */
public final class DocumentDao extends BaseDao
{

	/**
	 * Cursor indexes in readDocument follow this order, so a column added or moved here must be
	 * matched there.
	 */
	public static final String[] columns = {
		"Idx", "Pen_Info_Idx", "Document_Info_Idx", "Document_Name", "State",
		"Create_Date", "Modify_Date"
	};

	public DocumentDao(Context ctx)
	{
		super(ctx);
	}

	/**
	 * A date that fails to parse is logged and left unset. Because created is parsed first, a
	 * failure there also leaves modified unset. An empty Modify_Date means the document was never
	 * modified and gives null.
	 */
	private static Document2 readDocument(Cursor cursor)
	{
		Document2 document = new Document2();
		document.id = cursor.getInt(0);
		document.sequence = cursor.getInt(1);
		document.pageCount = cursor.getInt(2);
		document.name = cursor.getString(3);
		document.kind = DocumentKind.fromCode(cursor.getInt(4));
		try
		{
			document.created = DateUtils.parseDate(cursor.getString(5));
			document.modified =
				TextUtils.isEmpty(cursor.getString(6)) ? null : DateUtils.parseDate(cursor.getString(6));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return document;
	}

	@Override
	public Record mapRow(Cursor c)
	{
		return readDocument(c);
	}

	/**
	 * Stores the document under its own kind. The two-argument form lets a caller store another
	 * kind without changing the object.
	 */
	public long insertDocument(Document2 document)
	{
		return insertDocument(document, document.kind);
	}

	/**
	 * Returns -1 when SQLite rejects the insert.
	 */
	public long insertDocument(Document2 document, DocumentKind kind)
	{
		ContentValues cv = new ContentValues();
		cv.put("Pen_Info_Idx", document.sequence);
		cv.put("Document_Info_Idx", document.pageCount);
		cv.put("Document_Name", document.name);
		cv.put("State", kind.toCode());
		// Create_Date always takes the current time, and any created value on the document is not
		// written.
		cv.put("Create_Date", DateUtils.getCurrentTime());
		return database.insert("document_data", null, cv);
	}

	/**
	 * Non-positive ids and a null kind add no filter. Only the first matching row is returned.
	 */
	public Document2 findDocument(int penInfoId, int documentInfoId, DocumentKind kind)
	{
		ArrayList<String> whereClause = new ArrayList<String>();
		ArrayList<String> whereParams = new ArrayList<String>();
		addFilters(whereClause, whereParams, penInfoId, documentInfoId, kind);
		String[] whereArgs = whereParams.toArray(new String[whereParams.size()]);
		return (Document2) queryFirst("document_data", columns, TextUtils.join(" AND ", whereClause), whereArgs);
	}

	public Document2 findDocumentById(int id)
	{
		return (Document2) queryFirst("document_data", columns, "Idx=?", new String[] { Integer.toString(id) });
	}

	public ArrayList listDocuments(int penInfoId, int documentInfoId, DocumentKind kind, String orderBy)
	{
		ArrayList<String> whereClause = new ArrayList<String>();
		ArrayList<String> whereParams = new ArrayList<String>();
		addFilters(whereClause, whereParams, penInfoId, documentInfoId, kind);
		String[] whereArgs = whereParams.toArray(new String[whereParams.size()]);
		return queryList("document_data", columns, TextUtils.join(" AND ", whereClause), whereArgs, orderBy);
	}

	public ArrayList listDocuments(int penInfoId, String orderBy)
	{
		// Passing 0 and null drops the document-info and kind filters, so only the pen filter
		// remains when penInfoId is positive.
		return listDocuments(penInfoId, 0, null, orderBy);
	}

	/**
	 * Each check appends a term and its argument together, so the i-th ? always matches the i-th
	 * string. For example, penInfoId 3, documentInfoId 0 and kind null give "Pen_Info_Idx=?" with
	 * {"3"}. With all three unset, both lists stay empty and the joined clause is the empty
	 * string.
	 */
	private static void addFilters(ArrayList<String> whereClause, ArrayList<String> whereParams, int penInfoId, int documentInfoId, DocumentKind kind)
	{
		if (penInfoId > 0)
		{
			whereClause.add("Pen_Info_Idx=?");
			whereParams.add(Integer.toString(penInfoId));
		}
		if (documentInfoId > 0)
		{
			whereClause.add("Document_Info_Idx=?");
			whereParams.add(Integer.toString(documentInfoId));
		}
		if (kind != null)
		{
			whereClause.add("State=?");
			whereParams.add(Integer.toString(kind.toCode()));
		}
	}

	/**
	 * True only when exactly one row changed.
	 */
	public boolean updateDocument(int id, String name, DocumentKind kind)
	{
		ContentValues cv = new ContentValues();
		cv.put("Document_Name", name);
		// kind is read unconditionally here, so it cannot be null. Modify_Date is refreshed on
		// every call.
		cv.put("State", kind.toCode());
		cv.put("Modify_Date", DateUtils.getCurrentTime());
		return 1 == database.update("document_data", cv, "Idx=?", new String[] { Integer.toString(id) });
	}

	public boolean deleteDocument(int id)
	{
		// Returns true whenever delete does not throw, whether or not a row with that Idx existed.
		// Any exception gives false.
		boolean result = false;
		try
		{
			database.delete("document_data", "Idx=?", new String[] { Integer.toString(id) });
			result = true;
		}
		catch (Exception localException) {}
		return result;
	}
}
