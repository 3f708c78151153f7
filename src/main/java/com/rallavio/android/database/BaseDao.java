package com.rallavio.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallavio.android.penhub.CrashReporter;
import com.rallavio.android.penhub.database.DotNoteDatabaseHelper;

import java.util.ArrayList;

/**
 * The Class BaseDao.
 */
public abstract class BaseDao {

    /** The database. */
    protected SQLiteDatabase database;

    /**
     * Instantiates a new base dao.
     * 
     * @param context the activity context
     */
    public BaseDao(Context context) {
        // Each DAO instance gets its database handle once, here, and every query method below uses
        // it.
        this.database = DotNoteDatabaseHelper.open(context);
    }

    /**
     * Map cursor row data to Record POJO.
     * 
     * @param cursor the cursor object
     * 
     * @return the record
     */
    public abstract Record mapRow(Cursor cursor);

    /**
     * return first record object from database.
     * 
     * @param table the table name
     * @param columns the columns to get
     * @param where select statement
     * @param whereArgs value of select statement
     * 
     * @return the record
     */
    protected final Record queryFirst(String table, String[] columns, String where, String[] whereArgs) {
        // Maps only the first row. Returns null when there are no rows or when the query or mapRow
        // throws; the exception is reported, not rethrown.
        Cursor cursor = null;
        try {
            cursor = this.database.query(table, columns, where, whereArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return this.mapRow(cursor);
            }
        } catch (Exception e) {
            CrashReporter.writeStacktrace(e);
        } finally {
            // The cursor is closed even after mapRow returned, so mapRow must copy every value it
            // needs out of the cursor.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * get List of Data from database.
     * 
     * @param table the table name
     * @param column the column to get
     * @param where select statement
     * @param whereArgs value of select statement
     * @param orderBy order by statement
     * 
     * @return the array list
     */
    protected final ArrayList queryList(String table, String[] column, String where, String[] whereArgs, String orderBy) {
        // Unlike queryFirst, exceptions propagate to the caller. An empty result yields an empty
        // list, not null.
        ArrayList result = null;
        Cursor cursor = null;
        try {
            cursor = this.database.query(table, column, where, whereArgs, null, null, orderBy);
            result = new ArrayList();
            while (!cursor.isAfterLast()) {
                // A fresh cursor sits before the first row, so it must be moved once before the
                // first mapRow.
                if (cursor.isBeforeFirst()) {
                    cursor.moveToFirst();
                }
                result.add(this.mapRow(cursor));
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
