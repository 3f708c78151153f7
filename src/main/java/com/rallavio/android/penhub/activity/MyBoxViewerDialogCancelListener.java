/*
 * Dialog cancel listener for the viewer that calls its cancelTask when the dialog is cancelled;
 * the dialog argument is not used.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;

final class MyBoxViewerDialogCancelListener implements DialogInterface.OnCancelListener {
    final MyBoxViewerActivity activity;

    MyBoxViewerDialogCancelListener(final MyBoxViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.cancelTask();
    }
}
