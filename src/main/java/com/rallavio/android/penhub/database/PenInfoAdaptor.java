/*
 * Stores pen records in the pen_info table and maps each row to a Notebook. Inserts always mark
 * the pen as in use, and rename and delete act on one Idx. Lookups build an AND-joined WHERE
 * clause, and queryFirst or queryList turn rows into objects through mapRow.
 */
package com.rallavio.android.penhub.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.rallavio.android.database.BaseDao;
import com.rallavio.android.database.Record;
import com.rallavio.android.penhub.data.Notebook;
import com.rallavio.android.penhub.data.UsageStatus;
import com.minobex.util.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;

public final class PenInfoAdaptor extends BaseDao
{

	/**
	 * readPenInfo reads these by position, so index 8 must stay Pen_Maxforce.
	 */
	public static final String[] columns = { 
		"Idx",
		"Pen_Name", "Pen_Serial", "Pen_Serial64", "DEVICE_ADDRESS",
		"State", "Create_Date", "Modify_Date", "Pen_Maxforce"
	};
	
	public PenInfoAdaptor(Context ctx)
	{
		super(ctx);
	}
	
	/**
	 * Pen_Name is not written here and is set later through renamePenInfo. Returns the row id, or
	 * 0 if an exception is swallowed.
	 */
	public long insertPenInfo(Notebook note)
	{
		long id = 0;
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("Pen_Serial", note.folderName);
			cv.put("Pen_Serial64", note.timestamp);
			cv.put("DEVICE_ADDRESS", note.path);
			cv.put("State", UsageStatus.Use.getCode());
			cv.put("Create_Date", DateUtils.getCurrentTime());
			cv.put("Pen_Maxforce", note.sortOrder);
			id = database.insert("pen_info", null, cv);
		}
		catch (Exception e) {
		}
		return id;
	}
	
	/**
	 * Column 1 (Pen_Name) goes to displayName, 2 (Pen_Serial) to folderName, 3 (Pen_Serial64) to
	 * timestamp, 4 to path and 8 to sortOrder.
	 */
	private static Notebook readPenInfo(Cursor cursor)
	{
		Notebook note = new Notebook();
		note.index = cursor.getInt(0);
		note.displayName = cursor.getString(1);
		note.folderName = cursor.getString(2);
		note.timestamp = cursor.getLong(3);
		note.path = cursor.getString(4);
		note.usage = UsageStatus.fromCode(cursor.getInt(5));
		try
		{
			// A bad Create_Date skips the Modify_Date parse, leaving both unset; an empty
			// Modify_Date gives null.
			note.createdDate = DateUtils.parseDate(cursor.getString(6));
			note.modifiedDate = TextUtils.isEmpty(cursor.getString(7))?null:
				DateUtils.parseDate(cursor.getString(7));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		note.sortOrder = cursor.getInt(8);
		return note;
	}
	
	@Override
	public Record mapRow(Cursor c)
	{
		return readPenInfo(c);
	}
	
	/**
	 * A positive id and a positive serial each add a term. With both 0, no term is added and the
	 * clause is empty.
	 */
	private Notebook queryPenInfo(int id, long serial)
	{
		ArrayList<String> whereClause = new ArrayList<String>();
		ArrayList<String> whereParams = new ArrayList<String>();
		if (id > 0) {
			whereClause.add("Idx=?");
			whereParams.add(Integer.toString(id));
		}
		if (serial > 0) {
			whereClause.add("Pen_Serial64=?");
			whereParams.add(Long.toString(serial));
		}
		String[] whereArgs = whereParams.toArray(new String[whereParams.size()]);
		return (Notebook)queryFirst("pen_info", columns,
			TextUtils.join(" AND ", whereClause), whereArgs);
	}
	
	public Notebook findPenInfoById(int index)
	{
		return queryPenInfo(index, 0);
	}
	
	public Notebook findPenInfoBySerial(long serial)
	{
		return queryPenInfo(0, serial);
	}
	
	public ArrayList listPenInfo()
	{
		return queryList("pen_info", columns, null, null, null);
	}
	
	/**
	 * Returns false for a non-positive id, otherwise true only if exactly one row changed.
	 */
	public boolean renamePenInfo(int id, String displayName)
	{
		ContentValues cv = new ContentValues();
		cv.put("Pen_Name", displayName);
		cv.put("Modify_Date", DateUtils.getCurrentTime());
		ArrayList<String> whereClause = new ArrayList<String>();
		ArrayList<String> whereParams = new ArrayList<String>();
		if (id > 0) {
			whereClause.add("Idx=?");
			whereParams.add(Integer.toString(id));
		} else {
			return false;
		}
		String[] whereArgs = whereParams.toArray(new String[whereParams.size()]);
		return (1 == database.update("pen_info", cv, TextUtils.join(" AND ", whereClause), whereArgs));
	}
	
	/**
	 * True whenever delete does not throw, including when no row had this Idx.
	 */
	public boolean deletePenInfo(int id)
	{
		ArrayList<String> whereClause = new ArrayList<String>();
		ArrayList<String> whereParams = new ArrayList<String>();
		if (id > 0) {
			whereClause.add("Idx=?");
			whereParams.add(Integer.toString(id));
		} else {
			return false;
		}
		boolean result = false;
		String[] whereArgs = whereParams.toArray(new String[whereParams.size()]);
		try {
			database.delete("pen_info", TextUtils.join(" AND ", whereClause), whereArgs);
			result = true;
		}
		catch (Exception e) {
		}
		return result;
	}
}
