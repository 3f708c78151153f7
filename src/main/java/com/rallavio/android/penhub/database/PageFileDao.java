/*
 * Reads and writes background image rows of document_image_data. findPageFile selects one row by
 * document info id and 64-bit page address, and readPageFile maps it. insertPageFile writes a
 * BackgroundImage under a document info id.
 */
package com.rallavio.android.penhub.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rallavio.android.database.BaseDao;
import com.rallavio.android.database.Record;
import com.rallavio.android.penhub.data.BackgroundImage;
import com.minobex.util.DateUtils;

/**
 * Document_Image_Data rows as BackgroundImage, looked up by document info and page address.
 */
public final class PageFileDao extends BaseDao
{

	/**
	 * readPageFile reads by these positions. Document_Info_Idx, Display_Number and Create_Date are
	 * written but not selected.
	 */
	public static final String[] columns = {
		"Idx", "Page_Address", "Page_Address64", "Page_Number", "File_Path"
	};

	public PageFileDao(Context ctx)
	{
		super(ctx);
	}

	private static BackgroundImage readPageFile(Cursor cursor)
	{
		BackgroundImage image = new BackgroundImage();
		image.id = cursor.getInt(0);
		image.pageId = cursor.getString(1);
		image.pageAddress = cursor.getLong(2);
		image.offset = cursor.getInt(3);
		image.filePath = cursor.getString(4);
		return image;
	}

	@Override
	public Record mapRow(Cursor c)
	{
		return readPageFile(c);
	}

	public BackgroundImage findPageFile(int documentInfoId, long pageAddress)
	{
		// Both values are passed as text arguments. Only the first matching row is returned, so a
		// second image for the same page is not seen here.
		return (BackgroundImage) queryFirst("document_image_data", columns, "Document_Info_Idx=? AND Page_Address64=?",
			new String[] { Integer.toString(documentInfoId), Long.toString(pageAddress) });
	}

	/**
	 * The page number is stored as both Page_Number and Display_Number. Returns -1 when SQLite
	 * rejects the insert.
	 */
	public long insertPageFile(int documentInfoId, BackgroundImage image)
	{
		ContentValues cv = new ContentValues();
		cv.put("Document_Info_Idx", documentInfoId);
		cv.put("Page_Address", image.pageId);
		cv.put("Page_Address64", image.pageAddress);
		cv.put("Page_Number", image.offset);
		cv.put("Display_Number", image.offset);
		cv.put("File_Path", image.filePath);
		// Create_Date is always the insert time.
		cv.put("Create_Date", DateUtils.getCurrentTime());
		return database.insert("document_image_data", null, cv);
	}
}
