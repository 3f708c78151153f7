/*
 * Opens the system Bluetooth settings screen through the platform
 * Settings.ACTION_BLUETOOTH_SETTINGS action when its preference is tapped.
 */
package com.rallavio.android.penhub.activity;

import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;

/**
 * 기본 블루투스 설정정보를 일러가기 위한 내부 클래스입니다.
 */
final class BluetoothSettingsClickListener implements Preference.OnPreferenceClickListener {
    final DOTnotePreferenceActivity activity;

    BluetoothSettingsClickListener(DOTnotePreferenceActivity a) {
        activity = a;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // This is an implicit intent: the system resolves the settings screen, so no app class is
        // named.
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        activity.startActivity(intent);
        // Returns true so the tap counts as handled.
        return true;
    }
}
