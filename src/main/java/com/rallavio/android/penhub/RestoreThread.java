/*
 * Background thread that restores app data from backup.andnt. It extracts the archive into a
 * temporary directory, reads the backup info and, when a confirmation host is given, blocks until
 * notifyWaiter or requestStop wakes it. Because only the stop flag is checked after waking, a
 * declined restore has to arrive as requestStop. It then saves the current database and folders
 * into TempMoving, restores the extracted database and moves the extracted folders into place. The
 * step counter tells the catch block how much to undo, and the finally block deletes the temporary
 * directories.
 */
package com.rallavio.android.penhub;

import android.content.Context;

import com.rallavio.android.R;
import com.rallavio.android.penhub.activity.ConfirmRequester;
import com.rallavio.android.penhub.database.DotNoteDatabaseHelper;
import com.minobex.archive.ZipExtractor;
import com.minobex.document.BackupInfo;
import com.minobex.document.Dnt;
import com.minobex.serialize.SerializeState;
import com.minobex.util.ErrorReporter;
import com.minobex.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class RestoreThread extends StoppableThread {
	private Context context;
	private ConfirmRequester dialogHost;
	/**
	 * Monitor for the confirmation wait; it is created in run and cleared after waking, so notify
	 * calls made while it is null do nothing.
	 */
	private Object lock;
	private RestoreListener listener;
	
	public RestoreThread(Context context, ConfirmRequester dialogHost) {
		this.context = context;
		this.dialogHost = dialogHost;
	}
	
	@Override
	public final void requestStop() {
		ErrorReporter.checkpoint();
        super.requestStop();
        // Wakes a thread that is waiting for confirmation, so it sees the stop flag at step 2 and
        // returns before any live data is moved.
        if (lock != null) {
	        synchronized (lock) {
        		lock.notify();
        	}
        }
    }
	
	public final void setListener(RestoreListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Called by the confirmation host once the user answers; run then continues to the stop check
	 * at step 2.
	 */
	public final void notifyWaiter() {
		ErrorReporter.checkpoint();
		if (lock != null) {
    		synchronized (lock) {
    			lock.notify();
            }
    	}
	}

	@Override
	public final void run() {
		
		// Records the last stage reached. Only steps 4 to 6 trigger rollback of moved data.
		int step = 1;
		// Holds the live folders and a copy of the database while the restore runs, so a rollback
		// can move them back.
		File tempMoveDir = new File(BackupInfo.ROOT_DIR, "TempMoving");
		try {
			if(isStopRequested()) return;
			
			/* #. 1 Check the backup file */
			File backupFile = new File(BackupInfo.ROOT_DIR, "backup.andnt");
			if (!backupFile.exists()) throw new IOException("No Backup File");
			
			/* #. 2 All Files including DB File Will be restored first on temp extract dir */
			File extractDir = null;
			{
				ErrorReporter.checkpoint();
				if(isStopRequested()) return;
				
				extractDir = new File(AppPaths.appDataDir, "TempExtract");
				if (extractDir.exists()) {
					// A leftover extraction from an earlier run is removed so that stale files
					// cannot mix with this archive.
					FileUtils.deleteRecursive(extractDir);
				}
				ZipExtractor extractor = new ZipExtractor(backupFile.getAbsolutePath(), extractDir.getAbsolutePath());
				extractor.setPassword(Dnt.GetPassword());
				SerializeState serializeState = new SerializeState();
				serializeState.setEnabled(false);
				// Uses the same password source as the backup thread; a false result becomes an
				// IOException so that cleanup and onError run.
				boolean result = extractor.extractOrCleanup(true, serializeState);
				if (!result) throw new IOException("Failed Extract");
			}
			
			ErrorReporter.checkpoint();
			/* #. 3 Read the backup info and ask for confirmation */
			BackupInfo backupInfo = new BackupInfo();
			{
				if(isStopRequested()) return;
				File backupInfoFile = new File(extractDir, "DOTnote.xml");
				backupInfo.readInfo(backupInfoFile);
				
				if (dialogHost != null) {
					// show Dialog
					String title = context.getString(R.string.MSG_APP_RESTORE_TITLE);
					String message = String.format(context.getString(R.string.MSG_APP_RESTORE_CHECK_FORMAT), backupInfo.getDate());
					// wait for dialog listener notify it
					if (lock == null) lock = new Object();
					// sendConfirm is called while this lock is held, so the host's notify cannot
					// arrive before wait releases the lock and be lost.
					synchronized (lock) {
						dialogHost.sendConfirm(title, message);
			        	lock.wait();
			        	lock = null;
			        }
				}
			}
			
			step = 2;
			ErrorReporter.checkpoint();
			if(isStopRequested()) return;
			
			if (tempMoveDir.exists()) FileUtils.deleteRecursive(tempMoveDir);
			if (!tempMoveDir.mkdirs()) throw new IOException("Failed Backup Moving Folder Creation");
			
			step = 3;
			ErrorReporter.checkpoint();
			if(isStopRequested()) return;
			{
				File origDbFileMoved= null;
				{
					File tempOrig = new File(tempMoveDir, "DOTnote.db");
					// Keeps a copy of the current database in TempMoving; the case 6 rollback
					// reads it back from there.
					origDbFileMoved = DotNoteDatabaseHelper.getDatabaseFile(tempOrig.getAbsolutePath());
					if (origDbFileMoved == null) throw new IOException("Failed Backup Original DB");
				}
			}

			/* 3. Original Contents Backup */
			step = 4;
			ErrorReporter.checkpoint();
			if(isStopRequested()) return;
			for (int i = 0; i < BackupInfo.FOLDER_MAP.length; ++i) {
				File origFolder = new File(BackupInfo.FOLDER_MAP[i][0]);
				// Live folders that do not exist are skipped; each existing one is renamed to its
				// mapped name inside TempMoving.
				if (origFolder.exists() && !origFolder.renameTo(new File(tempMoveDir, BackupInfo.FOLDER_MAP[i][1]))) {
					throw new IOException("Failed Moving Original Folder to Backup Folder");
				}
			}

			/* 4. DB will be moved to its original directory */
			step = 5;
			// There are no stop checks from here on: once the live folders are moved, the restore
			// runs either to completion or into rollback.
			ErrorReporter.checkpoint();
			{
				File restoreDB = new File(extractDir, "DOTnote.db");
				DotNoteDatabaseHelper.restore(new FileInputStream(restoreDB), backupInfo.getDbVersion());
			}

			/* 5. Resource and other contents will be moved*/
			step = 6;
			ErrorReporter.checkpoint();
			for (int i = 0; i < BackupInfo.FOLDER_MAP.length; ++i) {
				File restoredFolder = new File(extractDir, BackupInfo.FOLDER_MAP[i][1]);
				if (restoredFolder.exists() && !restoredFolder.renameTo(new File(BackupInfo.FOLDER_MAP[i][0]))) {
					throw new IOException("Failed Moving Backup Folder to Original Folder");
				}
			}
			
			if (listener != null) listener.onRestoreComplete();
		} catch (Exception e) {
			// Rollback as much as it can roll-back
			e.printStackTrace();
			
			switch (step) {
			// Case 6 falls through into the folder moves, so a failure after the database restore
			// brings back both the saved database and the saved folders.
			case 6:
				// 직전에 backup DB 폴더에서 restore DB 폴더로 DB를 옮긴 상태이므로
				// 그걸 원래 백업했던 원래의 DB 폴더로 옮겨놓는다.
				try {
					File origDbFileUnBackedup = new File(tempMoveDir, "DOTnote.db");
					DotNoteDatabaseHelper.restore(new FileInputStream(origDbFileUnBackedup), DotNoteDatabaseHelper.getVersion());
				} catch (IOException e1) {
					// A rollback failure is reported on its own, and onError fires again below
					// with the original exception.
					if (listener != null) listener.onError(e1);
				}
			case 5:
			case 4:
				// 백업해놓았던 기존 데이터 폴더들을 원래위치로 다시 옮겨놓는다.
				
				for (int i = 0; i < BackupInfo.FOLDER_MAP.length; ++i) {
					File backupedFolder = new File(tempMoveDir, BackupInfo.FOLDER_MAP[i][1]);
					if (backupedFolder.exists() && !backupedFolder.renameTo(new File(BackupInfo.FOLDER_MAP[i][0]))) {
						if (listener != null) listener.onError(new IOException("Failed Moving Original Folder to Backup Folder"));
					}
				}
			}
			
			// The original exception is always reported last, after any rollback errors.
			if (listener != null) listener.onError(e);
		} finally {
			/* #. 7 #. Finally temp directories should be cleaned up */
			for (int i = 0; i < BackupInfo.TEMP_DIRS.length; ++i) {
				File tempDir = new File(BackupInfo.TEMP_DIRS[i]);
				if (tempDir.exists()) {
					FileUtils.deleteRecursive(tempDir);
				}
			}
			// onFinished follows a stop even when onRestoreComplete or onError has already been
			// sent.
			if (isStopRequested() && listener != null) listener.onFinished();
		}
	}

}
