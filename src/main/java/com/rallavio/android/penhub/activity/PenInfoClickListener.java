/*
 * Opens PenInfoActivity for one notebook fixed at construction, passing that notebook's index as
 * an extra.
 */
package com.rallavio.android.penhub.activity;

import android.content.Intent;
import android.preference.Preference;

import com.rallavio.android.penhub.data.Notebook;

/**
 * 선택한 항목의 펜 정보 화면을 여는 리스너입니다.
 */
final class PenInfoClickListener implements Preference.OnPreferenceClickListener {
    final DOTnotePreferenceActivity activity;
    /**
     * Set once in the constructor, so this listener always opens the same notebook.
     */
    private final Notebook penInfo;

    PenInfoClickListener(DOTnotePreferenceActivity activity, Notebook p) {
        this.activity = activity;
        penInfo = p;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, PenInfoActivity.class);
        intent.putExtra(PenInfoActivity.PEN_INFO_IDX_EXTRA, penInfo.index);
        activity.startActivity(intent);
        // Returns false, so the tap is reported as not handled.
        return false;
    }
}
