/*
 * Closes the pen info screen when the attached view is clicked, without asking for confirmation.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

final class PenInfoCloseListener implements View.OnClickListener {
    final PenInfoActivity activity;

    PenInfoCloseListener(PenInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
