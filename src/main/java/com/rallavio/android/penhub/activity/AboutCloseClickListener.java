/*
 * Finishes the given AboutActivity whenever the view this listener is attached to is clicked,
 * which closes that screen.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

final class AboutCloseClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AboutCloseClickListener(final AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        this.activity.finish();
    }
}
