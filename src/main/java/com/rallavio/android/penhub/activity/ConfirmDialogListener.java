/*
 * Routes a choice in a two-item dialog list to the viewer: the first item loads content, the
 * second loads data.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final BaseViewerActivity activity;

    ConfirmDialogListener(final BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which){
        // which is the index of the chosen list item
        switch (which) {
            case 0:
                activity.onLoadContent();
                break;
            case 1:
                activity.onLoadData();
                break;
            // Any other value, including the negative DialogInterface button constants, is
            // ignored.
            default:
                break;
        }
    }
}
