/*
 * Click listener that passes each click to the static runAction of the document activity it was
 * built with; the clicked view is not used.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

final class MyBoxDocumentActionClickListener implements View.OnClickListener {
    final MyBoxDocumentActivity activity;

    MyBoxDocumentActionClickListener(final MyBoxDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MyBoxDocumentActivity.runAction(this.activity);
    }
}
