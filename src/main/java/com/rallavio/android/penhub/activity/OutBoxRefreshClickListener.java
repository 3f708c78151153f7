package com.rallavio.android.penhub.activity;

import android.view.View;

/**
 * Delete button that asks the activity to confirm deleting the checked items.
 */
final class OutBoxRefreshClickListener implements View.OnClickListener {
    final OutBoxActivity activity;

    OutBoxRefreshClickListener(final OutBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.confirmDelete();
    }
}
