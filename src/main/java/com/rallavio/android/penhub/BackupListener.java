/*
 * Task listener with an added callback for a backup that completes successfully.
 */
package com.rallavio.android.penhub;

public interface BackupListener extends TaskListener {
    public void onBackupComplete();
}
