/*
 * Opens the app's own BluetoothSettingActivity when its preference is tapped, using an explicit
 * intent built from the preferences activity.
 */
package com.rallavio.android.penhub.activity;

import android.content.Intent;
import android.preference.Preference;

/**
 * 내부 블루투스 설정으로 일러가기 위한 내부 클래스입니다.
 */
final class BluetoothSettingActivityClickListener implements Preference.OnPreferenceClickListener {
    final DOTnotePreferenceActivity activity;

    BluetoothSettingActivityClickListener(DOTnotePreferenceActivity a) {
        activity = a;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, BluetoothSettingActivity.class);
        activity.startActivity(intent);
        // Returns true, marking the tap as handled, unlike the backup and restore listeners, which
        // return false.
        return true;
    }
}
