/*
 * Writes the new value of a two-state preference to AppPreferences' streaming-always-on-top
 * setting.
 */
package com.rallavio.android.penhub.activity;

import android.preference.Preference;

import com.rallavio.android.penhub.AppPreferences;

/**
 * 변경된 설정 값을 환경설정에 반영하는 리스너입니다.
 */
final class PrefChangeOffListener implements Preference.OnPreferenceChangeListener {
    final DOTnotePreferenceActivity activity;
    private final AppPreferences prefs;

    PrefChangeOffListener(DOTnotePreferenceActivity a, AppPreferences p) {
        activity = a;
        prefs = p;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast needs a Boolean value; a null value or any other type throws here.
        prefs.setStreamingAlwaysOnTop((Boolean) newValue);

        // Returning true lets the preference keep the new value.
        return true;
    }
}
