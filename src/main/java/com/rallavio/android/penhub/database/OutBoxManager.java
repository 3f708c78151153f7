/*
 * Stores outbox entries in outbox_data and selects them by age. readOutBox turns a row into
 * OutBoxData for the BaseDao queries, and insertItem writes one row. queryList and countItems
 * share buildPeriodFilter, which returns a WHERE text and appends its date bounds to the list
 * passed in. dayStart computes those bounds from the device clock on each call.
 */
package com.rallavio.android.penhub.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.rallavio.android.database.BaseDao;
import com.rallavio.android.database.Record;
import com.rallavio.android.penhub.data.OutBoxData;
import com.minobex.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * OutBox_Data rows as OutBoxData: First_Page_Address64 is offset, Pen_Serial tag, Pen_Serial64
 * position and Has_Audio selected.
 */
public final class OutBoxManager extends BaseDao
{

	public static final String[] columns = {
		"Idx", "File_Name", "File_Path", "File_Size", "Page_Count",
		"First_Page_Address64", "Pen_Serial", "Pen_Serial64", "Has_Audio", "Create_Date",
		"Modify_Date"
	};

	public OutBoxManager(Context ctx)
	{
		super(ctx);
	}

	private static OutBoxData readOutBox(Cursor cursor)
	{
		OutBoxData item = new OutBoxData();
		item.index = cursor.getInt(0);
		item.fileName = cursor.getString(1);
		item.filePath = cursor.getString(2);
		item.size = cursor.getLong(3);
		item.count = cursor.getInt(4);
		item.offset = cursor.getLong(5);
		item.tag = cursor.getString(6);
		item.position = cursor.getLong(7);
		// Has_Audio is stored as 1 or 0, and any non-zero value reads as selected.
		item.selected = cursor.getInt(8) != 0;
		try
		{
			item.createdDate = DateUtils.parseDate(cursor.getString(9));
			// An empty Modify_Date gives null. If Create_Date fails to parse, modified is not read
			// at all.
			item.modifiedDate =
				TextUtils.isEmpty(cursor.getString(10)) ? null : DateUtils.parseDate(cursor.getString(10));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public Record mapRow(Cursor c)
	{
		return readOutBox(c);
	}

	/**
	 * Returns -1 when SQLite rejects the insert, e.g. for a File_Path already stored. The item
	 * takes the Create_Date it is stored with.
	 */
	public long insertItem(OutBoxData item)
	{
		ContentValues cv = new ContentValues();
		cv.put("File_Name", item.fileName);
		cv.put("File_Path", item.filePath);
		cv.put("File_Size", item.size);
		cv.put("Page_Count", item.count);
		cv.put("First_Page_Address64", item.offset);
		cv.put("Pen_Serial", item.tag);
		cv.put("Pen_Serial64", item.position);
		cv.put("Has_Audio", item.selected ? 1 : 0);
		// The item's createdDate is overwritten with the current time before it is formatted, so
		// the object and the row hold the same value.
		item.createdDate = new Date();
		cv.put("Create_Date", DateUtils.formatDateDefault(item.createdDate));
		return database.insert("outbox_data", null, cv);
	}

	public OutBoxData findByName(String fileName)
	{
		return (OutBoxData) queryFirst("outbox_data", columns, "File_Name=?", new String[] { fileName });
	}

	public OutBoxData getOutBox(int index)
	{
		return (OutBoxData) queryFirst("outbox_data", columns, "Idx=?", new String[] { Integer.toString(index) });
	}

	public boolean deleteItem(int index)
	{
		return 1 == database.delete("outbox_data", "Idx=?", new String[] { Integer.toString(index) });
	}

	/**
	 * Filters by period. The table, column and order arguments go to the BaseDao queryList of the
	 * same name.
	 */
	public ArrayList queryList(OutBoxPeriod period, String orderBy)
	{
		ArrayList<String> whereParams = new ArrayList<String>();
		String where = buildPeriodFilter(period, whereParams);
		return queryList("outbox_data", columns, where, whereParams.toArray(new String[whereParams.size()]), orderBy);
	}

	public int countItems(OutBoxPeriod period)
	{
		ArrayList<String> whereParams = new ArrayList<String>();
		String where = buildPeriodFilter(period, whereParams);
		// The WHERE text and its arguments come from the same call, so the number of ? always
		// matches. Every period case yields at least one term, so the clause after WHERE is never
		// empty.
		Cursor c = database.rawQuery("SELECT COUNT(0) FROM outbox_data WHERE " + where, whereParams.toArray(new String[whereParams.size()]));
		int count = 0;
		// A null or empty cursor leaves the count at 0.
		if ((c != null) && (c.getCount() > 0))
		{
			c.moveToFirst();
			count = c.getInt(0);
			c.close();
		}
		return count;
	}

	/**
	 * Create_Date holds "yyyy-MM-dd HH:mm:ss" text, so the bounds compare as strings. Each bound is
	 * the start of a day: today, 7 days ago and 30 days ago.
	 */
	private static String buildPeriodFilter(OutBoxPeriod period, ArrayList<String> whereParams)
	{
		// For example, on the 10th of a month, today is the 10th, week is the 3rd and month is 30
		// days back, each at 00:00:00. LastAWeek then covers the 3rd up to but not including the
		// 10th.
		String today = dayStart(0), week = dayStart(7), month = dayStart(30);
		switch (period)
		{
		case Today:
			whereParams.add(today);
			return "Create_Date>=?";
		case LastAWeek:
			whereParams.add(week);
			whereParams.add(today);
			return "Create_Date>=? AND Create_Date<?";
		case LastAMonth:
			whereParams.add(month);
			whereParams.add(week);
			return "Create_Date>=? AND Create_Date<?";
		// Old reaches this branch and takes entries created before the 30-day bound.
		default:
			whereParams.add(month);
			return "Create_Date<?";
		}
	}

	private static String dayStart(int daysAgo)
	{
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(day.getTime());
	}
}
