/*
 * Passes the entry's count and the typed text to the manager's backupDocumentById. It then leaves
 * edit mode and posts message 8. A failure is printed, shown as a long toast and logged, and edit
 * mode is left unchanged.
 */
package com.rallavio.android.penhub.activity;

import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.rallavio.android.penhub.data.MyBoxCursorData;

final class MyBoxRenameTask implements Runnable {

    private final MyBoxCursorData data;
    private final EditText text;
    final MyBoxActivity activity;

    MyBoxRenameTask(final MyBoxActivity activity, final MyBoxCursorData data, final EditText text) {
        this.activity = activity;
        this.data = data;
        this.text = text;
    }

    @Override
    public final void run() {
        try {
            activity.penHubManager.backupDocumentById(this.data.count, this.text.getText().toString());
            // editMode is cleared before message 8 is posted, so whatever handles that message
            // sees edit mode off.
            activity.editMode = false;
            activity.postMessage(8);

        } catch (Exception e) {
            e.printStackTrace();
            activity.showDelayedMessage(e.getMessage(), Toast.LENGTH_LONG);
            Log.e("MyBoxActivity", "[ADP601][ERROR] " + "doHandleMessage() - Exception.6666 --> " + e.getMessage());
        }
    }
}
