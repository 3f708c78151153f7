/*
 * Click listener that calls the viewer's downloadDocument on each click; the clicked view is not
 * used.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

final class MyBoxViewerInfoClickListener implements View.OnClickListener {
    final MyBoxViewerActivity activity;

    MyBoxViewerInfoClickListener(final MyBoxViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.downloadDocument();
    }
}
