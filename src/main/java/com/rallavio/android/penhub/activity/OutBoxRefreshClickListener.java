package com.rallavio.android.penhub.activity;

import android.view.View;

/**
 * Refresh button that calls refreshList on the activity.
 */
final class OutBoxRefreshClickListener implements View.OnClickListener {
    final OutBoxActivity activity;

    OutBoxRefreshClickListener(final OutBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        OutBoxActivity.refreshList(this.activity);
    }
}
