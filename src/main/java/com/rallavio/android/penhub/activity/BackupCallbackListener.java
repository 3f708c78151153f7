/*
 * Receives the outcome of a backup started by BackupConfirmListener and reports it on the
 * preferences screen. Each callback reaches the activity through the chain backupConfirm, then
 * backupClick, then activity. It hides the progress indicator that BackupConfirmListener showed,
 * then shows one alert: the completion text, an error text, or a separate text when onFinished is
 * called.
 */
package com.rallavio.android.penhub.activity;

import android.text.TextUtils;
import android.util.Log;

import com.rallavio.android.R;
import com.rallavio.android.penhub.BackupListener;

/**
 * 환경백업 작업에 대한 콜백입니다.
 */
final class BackupCallbackListener implements BackupListener {
    /**
     * Link back to the confirm listener that started the backup; it is used only to reach the
     * activity through its backupClick field.
     */
    final BackupConfirmListener backupConfirm;

    BackupCallbackListener(BackupConfirmListener b) {
        backupConfirm = b;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onBackupComplete() {
        Log.d("DOTnotePreferenceActivity", "[BACKUP] Listener --> onComplete() ");
        // Every outcome first dismisses the progress shown when the backup began, then shows its
        // own alert.
        DOTnotePreferenceActivity.hideProgress(backupConfirm.backupClick.activity);
        DOTnotePreferenceActivity.showAlert(backupConfirm.backupClick.activity, backupConfirm.backupClick.activity.getString(R.string.MSG_APP_BACKUP_COMPLETE_01));
    }

    /**
     * 백업작업 오류 시 호출되며, 예외 메시지가 있으면 그 메시지를, 없으면 기본 오류 메시지를 사용자에게 보여줍니다.
     */
    @Override
    public final void onError(final Exception e) {
        Log.d("DOTnotePreferenceActivity", "[BACKUP] Listener --> onError() ");
        DOTnotePreferenceActivity.hideProgress(backupConfirm.backupClick.activity);

        // A null exception is handled like one with no message, so the default error text is shown
        // instead of throwing.
        final String eMsg = (e == null ? null : e.getMessage());

        // TextUtils.isEmpty covers both null and an empty string: an exception with no message
        // shows MSG_APP_BACKUP_ERROR_01, while one with text shows that text as is.
        if (TextUtils.isEmpty(eMsg)) {
            DOTnotePreferenceActivity.showAlert(backupConfirm.backupClick.activity, backupConfirm.backupClick.activity.getString(R.string.MSG_APP_BACKUP_ERROR_01));
        } else {
            DOTnotePreferenceActivity.showAlert(backupConfirm.backupClick.activity, eMsg);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onFinished() {
        Log.d("DOTnotePreferenceActivity", "[BACKUP] Listener --> onCancel() ");
        DOTnotePreferenceActivity.hideProgress(backupConfirm.backupClick.activity);
        // onFinished has its own text, MSG_APP_BACKUP_ERROR_02, separate from the texts onError
        // can show.
        DOTnotePreferenceActivity.showAlert(backupConfirm.backupClick.activity, backupConfirm.backupClick.activity.getString(R.string.MSG_APP_BACKUP_ERROR_02));
    }
}
