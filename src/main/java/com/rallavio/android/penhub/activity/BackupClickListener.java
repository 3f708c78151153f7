/*
 * Handles a tap on the backup preference by opening a confirm dialog. Its BackupConfirmListener
 * keeps this object and reaches the activity through it.
 */
package com.rallavio.android.penhub.activity;

import android.preference.Preference;

import com.rallavio.android.R;
import com.rallavio.android.ui2.DialogUtils;

/**
 * 환경백업작업 실행을 위한 팝업을 요청할 버튼선택 리스너입니다.
 */
final class BackupClickListener implements Preference.OnPreferenceClickListener {
    final DOTnotePreferenceActivity activity;

    BackupClickListener(DOTnotePreferenceActivity a) {
        activity = a;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        DialogUtils.showConfirm(activity, activity.getString(R.string.MSG_APP_BACKUP_TITLE), activity.getString(R.string.MSG_APP_BACKUP_MESSAGE),
                new BackupConfirmListener(this));
        // Returns false, so the tap is reported as not handled.
        return false;
    }

}
