/*
 * Backs up only the page on screen as a one-element array, under the typed name and with the
 * activity's noteRecord. It then opens the box list and closes the viewer.
 */
package com.rallavio.android.penhub.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import com.rallavio.android.penhub.data.PageData;

final class MyBoxViewerBackupTask implements Runnable {

    private final EditText text;
    final MyBoxViewerActivity activity;

    MyBoxViewerBackupTask(final MyBoxViewerActivity activity, final EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        try {
            this.activity.penHubManager.backupDocument(
                    this.text.getText().toString(),
                    activity.noteRecord,
                    new PageData[]{activity.currentPageData}
            );
            // The box list opens only if backupDocument returns normally. On failure the viewer
            // stays open and shows a fixed text as a long toast instead of the exception's
            // message.
            Intent intent = new Intent(this.activity, MyBoxActivity.class);
            activity.startActivity(intent);
            activity.finish();

        } catch (Exception e) {
            e.printStackTrace();
            this.activity.showDelayedMessage("백업에 실패 하였습니다.", Toast.LENGTH_LONG);
        }
    }
}
