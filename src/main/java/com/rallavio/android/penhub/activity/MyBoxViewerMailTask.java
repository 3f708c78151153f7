/*
 * Exports the page on screen together with the activity's noteBook into one file. It then opens
 * the mail share dialog with that file, addressed to the manager's account names.
 */
package com.rallavio.android.penhub.activity;

import android.widget.Toast;

import com.rallavio.android.R;
import com.rallavio.android.ui2.DialogUtils;

import java.io.File;

final class MyBoxViewerMailTask implements Runnable {

    final MyBoxViewerActivity activity;

    MyBoxViewerMailTask(final MyBoxViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        final String[] recipients = this.activity.penHubManager.getAccountNames();

        final File file = this.activity.penHubManager.exportDocument(
                this.activity.noteBook,
                this.activity.currentPageData
        );
        // A null file ends the task here, with a long error toast and cancelTask, before any share
        // dialog opens.
        if (file == null) {
            this.activity.showDelayedMessage(this.activity.getString(R.string.MSG_APP_BACKUP_ERROR_01), Toast.LENGTH_LONG);
            this.activity.cancelTask();
            return;
        }

        DialogUtils.shareFiles(
                this.activity,
                this.activity.getString(R.string.MSG_MAIL_TITLE_DNT),
                this.activity.getString(R.string.MSG_MAIL_CONTENT_DNT),
                recipients,
                new File[]{file}
        );
        // On success, dialog 1 is removed instead of calling cancelTask, which only the failure
        // branch calls.
        this.activity.removeDialog(1);
    }
}
