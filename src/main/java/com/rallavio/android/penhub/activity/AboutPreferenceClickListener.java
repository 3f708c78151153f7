/*
 * Opens the about screen from the held preference activity when the attached preference is
 * clicked.
 */
package com.rallavio.android.penhub.activity;

import android.content.Intent;
import android.preference.Preference;

final class AboutPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final DOTnotePreferenceActivity activity;

    AboutPreferenceClickListener(final DOTnotePreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(@SuppressWarnings("unused") final Preference preference) {
        final Intent startNew = new Intent(this.activity, AboutActivity.class);
        this.activity.startActivity(startNew);
        // False reports the click as unhandled, so the preference's default click processing still
        // runs after the new activity starts.
        return false;
    }
}
