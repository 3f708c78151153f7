/*
 * Builds a list of files, one for each selected page whose share file is non-null and exists on
 * disk. It then opens the mail share dialog with that array and the manager's account names as
 * recipients, and calls cancelTask afterwards.
 */
package com.rallavio.android.penhub.activity;

import com.rallavio.android.R;
import com.rallavio.android.ui2.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares the share file of every page selected in the adapter through the mail dialog.
 */
final class MyBoxDocumentPngMailTask implements Runnable {

    final MyBoxDocumentActivity activity;

    MyBoxDocumentPngMailTask(final MyBoxDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final List<File> shareFileList = new ArrayList<File>();

        for (int index = 0; index < this.activity.adapter.getSelectedCount(); index++) {
            File shareFile = this.activity.adapter.getDocument(index).getShareFile(this.activity);

            // Pages without a usable file are skipped without notice, so the mail can carry fewer
            // files than pages selected. For example, 3 pages with 1 missing file give 2
            // attachments.
            if (shareFile != null && shareFile.exists()) {
                shareFileList.add(shareFile);
            }
        }

        final String[] recipients = this.activity.penHubManager.getAccountNames();

        DialogUtils.shareFiles(
                this.activity,
                this.activity.getString(R.string.MSG_MAIL_TITLE_PNG),
                this.activity.getString(R.string.MSG_MAIL_CONTENT_PNG),
                recipients,
                shareFileList.toArray(new File[shareFileList.size()])
        );
        this.activity.cancelTask();
    }
}
