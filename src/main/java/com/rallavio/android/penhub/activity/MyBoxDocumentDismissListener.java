/*
 * Implements OnCancelListener, so it runs when the dialog is cancelled, not on every dismissal; it
 * then calls the activity's cancelTask.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;

final class MyBoxDocumentDismissListener implements DialogInterface.OnCancelListener {
    final MyBoxDocumentActivity activity;

    MyBoxDocumentDismissListener(final MyBoxDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.cancelTask();
    }
}
