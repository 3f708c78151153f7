/*
 * Manages the app's DOTnote.db SQLite file through one shared helper held in static fields. open
 * creates that helper on first use and opens the database, and onCreate builds the current schema
 * when the file is new. onUpgrade and restore both bring older data up to DB_VERSION through
 * upgradeSchema. restore overwrites the file from a stream and then migrates it on the helper's
 * open connection, so open must have run first.
 */
package com.rallavio.android.penhub.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.minobex.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class DotNoteDatabaseHelper extends SQLiteOpenHelper {

  /**
   * Set by the constructor, so it holds the context from the first open call.
   */
  protected static Context context;

  /**
   * Created once by open and reused afterwards; restore also reads it.
   */
  protected static DotNoteDatabaseHelper instance;

  protected static SQLiteDatabase database;

  protected static final String DATA_DIR = Environment.getDataDirectory() + "/data/com.rallavio.android/databases/";

  protected static final String BACKUP_DIR = Environment.getExternalStorageDirectory() + "/Android/data/com.rallavio.android.penhub/database/backup/";

  protected static final String DB_PATH = DATA_DIR + "DOTnote.db";

  protected static final String BACKUP_DB_PATH = BACKUP_DIR + "DOTnote.db";

  /**
   * True when open's existence check failed just before the helper opened the database.
   */
  public static boolean usingBackup = false;

  public static boolean restored;

  protected static final File BACKUP_DIR_FILE = new File(BACKUP_DIR);

  private static final File DB_FILE = new File(DB_PATH);

  private static final File BACKUP_DB_FILE = new File(BACKUP_DB_PATH);

  private DotNoteDatabaseHelper(Context context) {
    // Passing DB_VERSION lets SQLiteOpenHelper call onCreate for a new file and onUpgrade when the
    // stored version is lower.
    super(context, "DOTnote.db", null, DB_VERSION);

    DotNoteDatabaseHelper.context = context;
  }

  public static SQLiteDatabase open(Context context) {
    // Only the first call constructs the helper; contexts passed to later calls are ignored.
    if (instance == null) {
      instance = new DotNoteDatabaseHelper(context);
    }

    // The check runs before getReadableDatabase, which creates a missing file, so it sees whether
    // a file existed beforehand.
    if (!exists()) {
      usingBackup = true;
    }
    else {
      usingBackup = false;
    }

    database = instance.getReadableDatabase();

    return database;
  }

  /**
   * Copies the database file to the given full path with FileUtils.copyFile and returns that
   * call's result; the source path is written out here rather than taken from DB_PATH.
   */
  public static File getDatabaseFile(String fileFullPath) {
    return FileUtils.copyFile(new File("/data/data/com.rallavio.android/databases/DOTnote.db"), new File(fileFullPath));
  }

  /**
   * Picks migration steps by the target version alone: for newVersion 2 it adds Pen_Maxforce to
   * pen_info and File_Image_Path to page_data and creates penlinker_info, so an upgrade from 1 to
   * 2 runs exactly those statements. A target of 1, any other target, or an oldVersion not below
   * newVersion does nothing.
   */
  private static void upgradeSchema(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (oldVersion < newVersion) {
      switch (newVersion) {
        // These are the same three changes onCreate builds into a fresh database.
        case 2:
          db.execSQL("ALTER TABLE pen_info ADD COLUMN Pen_Maxforce INTEGER");
          db.execSQL("ALTER TABLE page_data ADD COLUMN File_Image_Path TEXT");
          db.execSQL("create table penlinker_info( " + "id integer PRIMARY KEY autoincrement, " + " pageaddress string, "
              + " ltX integer, " + " ltY integer, " + " rbX integer, " + " rbY integer, " + " action string, " + " link1 string, "
              + " link2 string, link3 string, " + " link4 string)");
          break;
        case 1:
        default:
          break;
      }
    }
  }

  /**
   * Replaces the database file with the stream's contents, then closes the stream, migrates from
   * oldVersion to DB_VERSION and stamps DB_VERSION on the file. The finally block runs even if the
   * write fails, and any exception inside it is rethrown as IOException; under Java rules, that
   * exception replaces one thrown by the write.
   */
  public static void restore(InputStream restoreSource, int oldVersion) throws IOException {
    try {
      FileUtils.writeStreamToFile(restoreSource, new File("/data/data/com.rallavio.android/databases/DOTnote.db"));
    }
    finally {
      // Exceptions from closing the stream, opening the database or upgrading reach the caller.
      // If open() was never called, instance is null and the caller gets an exception.
      try {
        restoreSource.close();

        // Uses the shared helper's connection, the same one open returned, rather than opening a
        // new one.
        SQLiteDatabase db = instance.getReadableDatabase();
        if ((db != null) && db.isOpen()) {
          // The open connection still holds the replaced file's schema; a query reloads it.
          DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master", null);
          // The caller must pass the version the restored file was written with, since the file's
          // own version is not read here.
          upgradeSchema(db, oldVersion, DB_VERSION);
          // Stamping DB_VERSION keeps a later open from running onUpgrade again on data that is
          // already migrated.
          db.setVersion(DB_VERSION);
        }
      }
      catch (Exception e) {
        throw new IOException(e);
      }
    }
  }

  /**
   * Reports whether the file opens read-only at its fixed path: any SQLiteException, as for a
   * missing file, yields false, and a test connection that opens is closed at once.
   */
  public static boolean exists() {
    SQLiteDatabase db = null;

    try {
      db = SQLiteDatabase.openDatabase("/data/data/com.rallavio.android/databases/DOTnote.db", null, SQLiteDatabase.OPEN_READONLY);
    }
    catch (SQLiteException e) {
    }

    if (db != null) {
      db.close();
    }

    return db != null;
  }
  
  /**
   * Current schema version, passed to SQLiteOpenHelper and used as the target by restore; raising
   * it needs a matching case in upgradeSchema.
   */
  public static final int DB_VERSION = 2; 
  public static int getVersion() {		
	return DB_VERSION;
  }
      

  /**
   * Builds the schema for a new database; most tables and indexes are dropped first if present, so
   * the statements that follow create them from scratch.
   */
  @Override
  public final void onCreate(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS Board_Data");
    db.execSQL("CREATE TABLE Board_Data (" +
                   "Idx INTEGER PRIMARY KEY AUTOINCREMENT" +
                   ",Category INTEGER" + ", Title TEXT" + ", Content TEXT" + ", Lang TEXT" +
                   ", State INTEGER" + ", Create_Date INTEGER" + ",Modify_Date INTEGER" +
                   " )");

    db.execSQL("DROP TABLE IF EXISTS Document_Data");
    db.execSQL("CREATE TABLE Document_Data (" +
                   "Idx INTEGER" +
                   ", Pen_Info_Idx INTEGER" +
                   ", Document_Info_Idx INTEGER" +
                   ", Document_Name TEXT" +
                   ", State INTEGER" +
                   ", Create_Date INTEGER" +
                   ", Modify_Date INTEGER" +
                   ", PRIMARY KEY (Idx ASC)" +
                   ")");

    db.execSQL("DROP TABLE IF EXISTS Document_Image_Data");
    db.execSQL("CREATE TABLE Document_Image_Data (Idx INTEGER PRIMARY KEY" +
                   ", Document_Info_Idx INTEGER" + ", Page_Address TEXT" + ", Page_Address64 INTEGER" +
                   ",Image_Width INTEGER" + ",Image_Height INTEGER" + ",Page_Number INTEGER NOT NULL" +
                   ", Display_Number INTEGER NOT NULL" + ",File_Path TEXT NOT NULL" + ", Create_Date INTEGER)");

    db.execSQL("DROP TABLE IF EXISTS Document_Info");
    db.execSQL("CREATE TABLE Document_Info (" +
                   "Idx INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" +
                   ", Content_Id INTEGER NOT NULL" +
                   ", Content_Name TEXT NOT NULL" +
                   ",File_Name TEXT NOT NULL" +
                   ",File_Guid TEXT NOT NULL" +
                   ",Version TEXT" +
                   ",Type TEXT" +
                   ",Page_Width INTEGER NOT NULL" +
                   ",Page_Height INTEGER NOT NULL" +
                   ",Page_Count INTEGER NOT NULL" +
                   ",Print_Margin_X INTEGER NOT NULL" +
                   ",Print_Margin_Y INTEGER NOT NULL" +
                   ",License_Address TEXT NOT NULL" +
                   ",Start_Address TEXT NOT NULL" +
                   ",Stop_Address TEXT NOT NULL" +
                   ",Start_Address64 INTEGER NOT NULL" +
                   ",Stop_Address64 INTEGER NOT NULL" +
                   ",Start_Offset INTEGER NOT NULL" +
                   ",Stop_Offset INTEGER NOT NULL" +
                   ",State INTEGER NOT NULL" +
                   ",Create_Date INTEGER NOT NULL" +
                   ")");

    db.execSQL("DROP TABLE IF EXISTS Document_Page_Map");
    db.execSQL("CREATE TABLE Document_Page_Map (" +
                   "Idx INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" +
                   ",Document_Info_Idx INTEGER NOT NULL" +
                   ",Page_Address TEXT NOT NULL" +
                   ",Page_Address64 INTEGER NOT NULL" +
                   ",Page_Number INTEGER NOT NULL" +
                   ",Page_Display_Number INTEGER NOT NULL" +
                   ")");

    db.execSQL("DROP TABLE IF EXISTS OutBox_Data");
    // File_Path is unique, so a second outbox row with the same path is rejected.
    db.execSQL("CREATE TABLE OutBox_Data (" +
                   "Idx INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                   ", File_Name TEXT NOT NULL" +
                   ", File_Path TEXT NOT NULL CONSTRAINT 'unique_file_path' UNIQUE" +
                   ", File_Size INTEGER NOT NULL" +
                   ", Page_Count INTEGER NOT NULL" +
                   ", First_Page_Address64 INTEGER" +
                   ", Pen_Serial TEXT" +
                   ", Pen_Serial64 INTEGER" +
                   ", Has_Audio INTEGER" +
                   ", Create_Date INTEGER NOT NULL" +
                   ", Modify_Date INTEGER" +
                   ")");

    db.execSQL("DROP TABLE IF EXISTS Page_Data");
    // A page address may appear only once per document, since the pair Document_Data_Idx and
    // Page_Address64 is unique.
    db.execSQL("CREATE TABLE Page_Data (" +
                   "Idx INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" +
                   ",Pen_Info_Idx INTEGER NOT NULL" +
                   ",Document_Data_Idx INTEGER" +
                   ",Page_Guid TEXT NOT NULL" +
                   ",Page_Address TEXT NOT NULL" +
                   ",Page_Address64 INTEGER NOT NULL" +
                   ",File_Path TEXT NOT NULL" +
                   ",State INTEGER NOT NULL" +
                   ",Create_Date INTEGER NOT NULL" +
                   ",Modify_Date INTEGER" +
                   ", File_Image_Path TEXT" +
                   ",CONSTRAINT unique_page UNIQUE(Document_Data_Idx, Page_Address64)" +
                   ")");

    db.execSQL("DROP TABLE IF EXISTS Pen_Info");
    db.execSQL("CREATE TABLE Pen_Info (" +
                   "Idx INTEGER PRIMARY KEY" +
                   ",Pen_Name TEXT" +
                   ",Pen_Serial TEXT" +
                   ",Pen_Serial64 INTEGER" +
                   ",Device_Address TEXT" +
                   ",State INTEGER" +
                   ",Create_Date INTEGER" +
                   ",Modify_Date INTEGER" +
                   ",Pen_Maxforce INTEGER DEFAULT (null))");

    db.execSQL("DROP TABLE IF EXISTS android_metadata");
    // android_metadata is the table Android uses to record the database locale, here defaulting to
    // en_US.
    db.execSQL("CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US')");

    db.execSQL("DROP INDEX IF EXISTS index_image_page");
    db.execSQL("CREATE INDEX index_image_page ON Document_Image_Data (Document_Info_Idx, Page_Address64 COLLATE NOCASE)");

    db.execSQL("DROP INDEX IF EXISTS index_page_address64");
    db.execSQL("CREATE INDEX index_page_address64 ON Page_Data (Page_Address64 COLLATE NOCASE ASC)");

    // Same definition that upgradeSchema adds for version 2.
    db.execSQL("create table penlinker_info( " + "id integer PRIMARY KEY autoincrement, " + " pageaddress string, "
        + " ltX integer, " + " ltY integer, " + " rbX integer, " + " rbY integer, " + " action string, " + " link1 string, "
        + " link2 string, link3 string, " + " link4 string)");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    upgradeSchema(db, oldVersion, newVersion);
  }

}
