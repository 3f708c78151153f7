/*
 * Handles confirmation of a download over mobile data by opening the item dialog, whatever button
 * id arrives, with a DocumentLoadCallback for docId.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;

final class Confirm3gClickListener implements DialogInterface.OnClickListener {

    final NetworkDownloadClickListener owner;
    private final long docId;

    Confirm3gClickListener(NetworkDownloadClickListener networkdownloadclicklistener, long param2) {
        super();
        owner = networkdownloadclicklistener;
        docId = param2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        // The dialog gets the controller's currentDocId, while the callback keeps docId.
        owner.owner.activity.showItemDialog(
        		null,
        		owner.owner.currentDocId,
        		new DocumentLoadCallback(this, docId));
    }
}
