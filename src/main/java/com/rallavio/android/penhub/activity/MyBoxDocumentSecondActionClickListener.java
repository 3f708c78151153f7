/*
 * Click listener that passes each click to the static runSecondAction of the document activity it
 * was built with; the view is not used.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

final class MyBoxDocumentSecondActionClickListener implements View.OnClickListener {
    final MyBoxDocumentActivity activity;

    MyBoxDocumentSecondActionClickListener(final MyBoxDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MyBoxDocumentActivity.runSecondAction(this.activity);
    }
}
