/*
 * Treats cancelling a dialog shown by the outbox viewer exactly like a back press on the activity.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;

final class OutBoxViewerCancelListener implements DialogInterface.OnCancelListener {
    final OutBoxViewerActivity activity;

    OutBoxViewerCancelListener(OutBoxViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.onBackPressed();
    }
}
