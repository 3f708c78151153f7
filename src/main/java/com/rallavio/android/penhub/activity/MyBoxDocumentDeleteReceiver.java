package com.rallavio.android.penhub.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rallavio.android.penhub.data.FileKind;
import com.rallavio.android.penhub.data.PageData;

/**
 * Receives page-deletion broadcasts and posts message 8 when the deleted page belongs to the open
 * document screen.
 */
final class MyBoxDocumentDeleteReceiver extends BroadcastReceiver {

    final MyBoxDocumentActivity activity;

    MyBoxDocumentDeleteReceiver(final MyBoxDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            Bundle extra = intent.getExtras();
            int index = extra.getInt(MyBoxViewerActivity.EXTRA_MYBOX_DATA_INDEX_KEY);
            PageData page = this.activity.penHubManager.getPage(index);

            // With a saved document open, a page matches when the document id equals the page's
            // count. Without one, it matches by pen (the note's count), and only for Temporary pages.
            // Exceptions are only printed, including the one thrown when extras are missing.
            if (this.activity.document != null && this.activity.document.id == page.count) {
                this.activity.postMessage(8);

            } else if (this.activity.document == null && this.activity.note.count == page.number && FileKind.Temporary == page.kind) {
                this.activity.postMessage(8);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
