/*
 * Collects the selected pages and skips null entries. It then saves them through the manager under
 * the typed name, together with the activity's document, and posts message 17. Any failure is
 * printed and shown as a long toast, and no message is posted.
 */
package com.rallavio.android.penhub.activity;

import android.widget.EditText;
import android.widget.Toast;

import com.rallavio.android.penhub.data.PageData;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves the pages selected in the adapter as a document under the name typed in the field.
 */
final class MyBoxDocumentSaveTask implements Runnable {

    /**
     * The field the name is read from. It is read only when the task runs, so edits made after the
     * task was built are included.
     */
    private final EditText text;
    final MyBoxDocumentActivity activity;

    MyBoxDocumentSaveTask(final MyBoxDocumentActivity activity, final EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        try {
            List<PageData> pageList = new ArrayList<PageData>();

            for (int index = 0; index < this.activity.adapter.getSelectedCount(); index++) {
                PageData pageData = this.activity.adapter.getDocument(index);

                if (pageData != null) {
                    pageList.add(pageData);
                }
            }

            this.activity.penHubManager.saveDocument(this.text.getText().toString(), this.activity.document, pageList);
            // Message 17 is reached only when saveDocument returns without throwing.
            this.activity.postMessage(17);

        } catch (Exception e) {
            e.printStackTrace();
            this.activity.showDelayedMessage(e.getMessage(), Toast.LENGTH_LONG);
        }
    }
}
