/*
 * Turns a choice dialog click into a document action by the clicked item's position: item 0 backs
 * the document up and item 1 shares it.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;

final class MyBoxDocumentChoiceClickListener implements DialogInterface.OnClickListener {
    final MyBoxDocumentActivity activity;

    MyBoxDocumentChoiceClickListener(final MyBoxDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (which) {
            case 0: {
                MyBoxDocumentActivity.backupDocument(this.activity);
                break;
            }

            case 1: {
                MyBoxDocumentActivity.shareDocument(this.activity);
                break;
            }

            // Any other value does nothing, including the negative constants that dialog buttons
            // pass as which.
            default: {
                break;
            }
        }
    }
}
