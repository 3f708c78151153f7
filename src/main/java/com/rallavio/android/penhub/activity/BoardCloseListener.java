/*
 * Click listener that closes the board activity by finishing it, whichever view was clicked.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

final class BoardCloseListener implements View.OnClickListener {
    final BoardActivity activity;

    BoardCloseListener(final BoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        this.activity.finish();
    }
}
