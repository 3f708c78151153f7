/*
 * Background thread that writes a password-protected zip archive of app data to backup.andnt under
 * the backup root. It first adds a temporary database file and an XML record holding the date and
 * database version, then adds each mapped folder under its archive name. The stop flag is checked
 * between stages, so a stop can leave a partial archive. The listener gets onBackupComplete on
 * success, onError on any exception, and onFinished whenever the stop flag is set at the end.
 */
package com.rallavio.android.penhub;

import android.util.Log;

import com.rallavio.android.penhub.database.DotNoteDatabaseHelper;
import com.minobex.archive.ZipArchiver;
import com.minobex.document.BackupInfo;
import com.minobex.document.Dnt;
import com.minobex.util.DateUtils;
import com.minobex.xml.FileWriterUtil;

import java.io.File;
import java.io.IOException;

public final class BackupThread extends StoppableThread {
	private BackupListener listener;
	/**
	 * Pairs of source directory and entry name inside the archive, added in this order.
	 */
	private String[][] folderMappings = new String[][] {
			{ AppPaths.inboxDir, "InBox" },
			{ AppPaths.backupDir, "Backup" },
			{ AppPaths.resourceDir, "/Resource" },
			{ AppPaths.outboxDir, "OutBox" }
	} ;

	@Override
	public final void requestStop () {
		super.requestStop();
	}
	public final void setListener(BackupListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		File dbTempOutFile = null;
		File backupFile = new File(BackupInfo.ROOT_DIR, "backup.andnt");
		try {
			if (isStopRequested()) return;

			// Any earlier backup at this path is deleted before a new archive is created there.
			if (backupFile.exists()) backupFile.delete();

			ZipArchiver archiver = new ZipArchiver();
			archiver.setPassword(Dnt.GetPassword());
			archiver.createArchive(backupFile.getAbsolutePath());
			if (isStopRequested()) return;

			{

				dbTempOutFile = new File(AppPaths.tempDir, "DOTnote.db");
				if (dbTempOutFile.exists()) dbTempOutFile.delete();
				// Reassigned to the file the helper returns, so the finally block deletes that
				// file whatever its path.
				dbTempOutFile = DotNoteDatabaseHelper.getDatabaseFile(dbTempOutFile.getAbsolutePath());
				archiver.addFile(dbTempOutFile, "");

				if (isStopRequested()) return;

				File backupInfoFile = new File(AppPaths.tempDir, "DOTnote.xml");
				BackupInfo backupInfo = new BackupInfo();
				// Timestamp uses a four-digit year, month and day, then 24-hour time with seconds.
				backupInfo.setDate(DateUtils.formatWithPattern("yyyy.MM.dd HH:mm:ss"));
				backupInfo.setDbVersion(DotNoteDatabaseHelper.getVersion());
				boolean createResult = FileWriterUtil.writeFile(backupInfoFile, backupInfo);
				// A failed XML write is turned into an IOException, so the listener gets onError.
				if (!createResult) {
					throw new IOException("Failed Backup XML Info Creation");
				}

				Log.d("DOTnoteAppBackupThread", "[BACKUP] AddFile... ");
				archiver.addFile(backupInfoFile, "");
			}

			for (int i = 0, length = folderMappings.length; i < length; ++i) {
				if (isStopRequested()) return;
				String folderPath = folderMappings[i][0];
				String folderZipMapping = folderMappings[i][1];
				archiver.addDirectory(new File(folderPath), folderZipMapping);
			}

			// Success is reported before the finally block runs, so a stop that arrives afterwards
			// still adds onFinished.
			if (listener != null) listener.onBackupComplete();

		}
		catch (IOException e) {
			e.printStackTrace();
			Log.e("DOTnoteAppBackupThread", "[BACKUP] exception 1 " + e.getMessage());
			if (listener != null) {
				listener.onError(e);
			}
		} catch (Exception e) {
			Log.e("DOTnoteAppBackupThread", "[BACKUP] exception 2 " + e.getMessage());
			e.printStackTrace();
			if (listener != null) {
				listener.onError(e);
			}
		} finally {

			// Runs on every exit, including early returns after a stop, so the temporary database
			// file is deleted whenever it exists.
			if (dbTempOutFile!=null && dbTempOutFile.exists()) {
				Log.e("DOTnoteAppBackupThread", "[BACKUP] delete temp DB file ");
				dbTempOutFile.delete();
			}

			// onFinished is sent only after a stop. A normal run ends with onBackupComplete, and
			// an error ends with onError.
			if (isStopRequested() && listener != null) {
				listener.onFinished();
			}
		}
	}

}
