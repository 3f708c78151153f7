/*
 * Click listener that closes the out box screen by finishing its activity; the view is not used.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

final class OutBoxCloseClickListener implements View.OnClickListener {
    final OutBoxActivity activity;

    OutBoxCloseClickListener(final OutBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
