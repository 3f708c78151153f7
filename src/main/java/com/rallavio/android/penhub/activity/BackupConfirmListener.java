/*
 * Starts the backup once the user confirms the dialog. It shows a progress indicator, stores a new
 * BackupThread in the activity's penhubSettings field, attaches a BackupCallbackListener that will
 * later hide that progress, and starts the thread.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;

import com.rallavio.android.R;
import com.rallavio.android.penhub.BackupThread;

/**
 * 환경백업작업 실행을 위한 팝업요청에 대한 "확인"버튼 선택 시 백업 스레드를 시작하는 내부 클래스입니다.
 */
final class BackupConfirmListener implements DialogInterface.OnClickListener {
    final BackupClickListener backupClick;

    BackupConfirmListener(BackupClickListener b) {
        backupClick = b;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Progress is shown before the thread starts; every BackupCallbackListener outcome calls
        // hideProgress to close it.
        DOTnotePreferenceActivity.showProgress(backupClick.activity, backupClick.activity.getString(R.string.MSG_APP_BACKUP_ING));

        backupClick.activity.penhubSettings = new BackupThread();
        // The listener is attached before start() so it is in place when the thread runs.
        backupClick.activity.penhubSettings.setListener(new BackupCallbackListener(this));
        backupClick.activity.penhubSettings.start();
    }
}
