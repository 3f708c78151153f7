/*
 * Click listener that closes the viewer by finishing the activity, whichever view was clicked.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

final class ViewerCloseListener implements View.OnClickListener {
    final BaseViewerActivity activity;

    ViewerCloseListener(final BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        this.activity.finish();
    }
}
