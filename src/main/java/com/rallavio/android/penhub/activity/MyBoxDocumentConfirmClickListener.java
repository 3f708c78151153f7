/*
 * Confirmation handler: every click deletes the document through the activity's static
 * deleteDocument, whatever which value the dialog passes, so it must be set only on the confirming
 * button.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;

final class MyBoxDocumentConfirmClickListener implements DialogInterface.OnClickListener {
    final MyBoxDocumentActivity activity;

    MyBoxDocumentConfirmClickListener(final MyBoxDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        MyBoxDocumentActivity.deleteDocument(this.activity);
    }
}
