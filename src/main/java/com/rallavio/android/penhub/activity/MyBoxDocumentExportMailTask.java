package com.rallavio.android.penhub.activity;

import android.widget.Toast;

import com.rallavio.android.R;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.penhub.data.PageData;
import com.rallavio.android.ui2.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Exports the pages selected in the adapter as one document file and opens the mail share dialog with that
 * file.
 */
final class MyBoxDocumentExportMailTask implements Runnable {

    final MyBoxDocumentActivity activity;

    MyBoxDocumentExportMailTask(final MyBoxDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final List<PageData> pageList = new ArrayList<PageData>();
        DocumentInfo document = null;
        PageData pageData;

        for (int index = 0; index < this.activity.adapter.getSelectedCount(); index++) {
            pageData = this.activity.adapter.getDocument(index);
            pageList.add(pageData);

            // Each page's timestamp is tried until one finds a document; after that the remaining
            // pages are only collected. An empty selection leaves the document null.
            if (document == null) {
                document = this.activity.penHubManager.findDocumentInfo(pageData.timestamp);
            }
        }

        final String[] recipients = this.activity.penHubManager.getAccountNames();
        final File file = this.activity.penHubManager.exportDocument(document, pageList);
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
        // Reached only after shareFiles returns. An exception from the export or the share skips
        // this call.
        this.activity.cancelTask();
    }
}
