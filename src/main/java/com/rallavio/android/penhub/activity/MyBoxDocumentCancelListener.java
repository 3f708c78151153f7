/*
 * Dialog cancel listener that calls the document activity's cancelTask when the dialog is
 * cancelled; the dialog argument is not used.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;

final class MyBoxDocumentCancelListener implements DialogInterface.OnCancelListener {
    final MyBoxDocumentActivity activity;

    MyBoxDocumentCancelListener(final MyBoxDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.cancelTask();
    }
}
