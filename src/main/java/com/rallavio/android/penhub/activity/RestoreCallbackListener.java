/*
 * Receives the outcome of a restore started by RestoreConfirmListener. Each callback reaches the
 * activity through restoreConfirm, then restoreClick, then activity. It hides the progress shown
 * at start, then shows one alert. onError tells the message "No Backup File" apart from all other
 * errors.
 */
package com.rallavio.android.penhub.activity;

import android.text.TextUtils;

import com.rallavio.android.R;
import com.rallavio.android.penhub.RestoreListener;

/**
 * 환경복구 작업에 대한 콜백입니다.
 */
final class RestoreCallbackListener implements RestoreListener {
    /**
     * Link back to the confirm listener that started the restore; it is used only to reach the
     * activity.
     */
    final RestoreConfirmListener restoreConfirm;

    RestoreCallbackListener(RestoreConfirmListener r) {
        restoreConfirm = r;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onRestoreComplete() {
        DOTnotePreferenceActivity.hideProgress(restoreConfirm.restoreClick.activity);
        DOTnotePreferenceActivity.showAlert(restoreConfirm.restoreClick.activity, restoreConfirm.restoreClick.activity.getString(R.string.MSG_APP_RESTORE_COMPLETE_01));
    }

    /**
     * 환경복구 오류 시 호출되며, 백업 파일이 없는 경우와 그 밖의 오류를 구분해 사용자에게 알립니다.
     */
    @Override
    public final void onError(final Exception e) {
        // Each outcome first dismisses the restore progress, then shows its own alert.
        DOTnotePreferenceActivity.hideProgress(restoreConfirm.restoreClick.activity);
        // A null exception or a null message falls through to the generic error text.
        final String msg = e == null ? null : e.getMessage();

        // The match is exact and case-sensitive: "No Backup File" gives MSG_APP_RESTORE_ERROR_03,
        // while "no backup file" or any other text gives MSG_APP_RESTORE_ERROR_01. Unlike in the
        // backup callback, the exception text itself is never shown.
        if (!TextUtils.isEmpty(msg) && msg.equals("No Backup File")) {
            DOTnotePreferenceActivity.showAlert(restoreConfirm.restoreClick.activity, restoreConfirm.restoreClick.activity.getString(R.string.MSG_APP_RESTORE_ERROR_03));
        } else {
            DOTnotePreferenceActivity.showAlert(restoreConfirm.restoreClick.activity, restoreConfirm.restoreClick.activity.getString(R.string.MSG_APP_RESTORE_ERROR_01));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onFinished() {
        DOTnotePreferenceActivity.hideProgress(restoreConfirm.restoreClick.activity);
        // onFinished has its own text, MSG_APP_RESTORE_ERROR_02, separate from both error texts.
        DOTnotePreferenceActivity.showAlert(restoreConfirm.restoreClick.activity, restoreConfirm.restoreClick.activity.getString(R.string.MSG_APP_RESTORE_ERROR_02));
    }
}
