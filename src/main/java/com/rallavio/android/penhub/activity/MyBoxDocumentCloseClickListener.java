/*
 * Click listener that closes the document screen by finishing the activity it was built with; the
 * view is not used.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

final class MyBoxDocumentCloseClickListener implements View.OnClickListener {
    final MyBoxDocumentActivity activity;

    MyBoxDocumentCloseClickListener(final MyBoxDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
