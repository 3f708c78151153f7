/*
 * On confirmation, shows restore progress and stores a new RestoreThread in the activity's
 * connector field, built from the application context and the activity's callback. It then
 * attaches a RestoreCallbackListener that will hide the progress, and starts the thread.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;

import com.rallavio.android.R;
import com.rallavio.android.penhub.RestoreThread;

/**
 * 환경복구작업 팝업에서 "확인"버튼 선택 시 복구 스레드를 시작하는 내부 클래스입니다.
 */
final class RestoreConfirmListener implements DialogInterface.OnClickListener {
    final RestoreClickListener restoreClick;

    RestoreConfirmListener(RestoreClickListener r) {
        restoreClick = r;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DOTnotePreferenceActivity.showProgress(restoreClick.activity, restoreClick.activity.getString(R.string.MSG_APP_RESTORE_ING));

        // The application context is passed rather than the activity, so this argument does not
        // tie the thread to the activity.
        restoreClick.activity.connector = new RestoreThread(restoreClick.activity.getApplicationContext(),
                restoreClick.activity.callback);
        // The listener is attached before start() so it is in place when the thread runs.
        restoreClick.activity.connector.setListener(new RestoreCallbackListener(this));
        restoreClick.activity.connector.start();
    }
}
