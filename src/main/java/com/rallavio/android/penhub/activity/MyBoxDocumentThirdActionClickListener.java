/*
 * Click listener that passes each click to the static runThirdAction of the document activity it
 * was built with; the view is not used.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

final class MyBoxDocumentThirdActionClickListener implements View.OnClickListener {
    final MyBoxDocumentActivity activity;

    MyBoxDocumentThirdActionClickListener(final MyBoxDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MyBoxDocumentActivity.runThirdAction(this.activity);
    }
}
