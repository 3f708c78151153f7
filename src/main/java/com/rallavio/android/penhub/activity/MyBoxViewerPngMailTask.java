/*
 * Shares the share file of the page on screen through the mail dialog, addressed to the manager's
 * account names. It then removes dialog 1. This path has no null check or existence filter, unlike
 * the multi-page variant.
 */
package com.rallavio.android.penhub.activity;

import com.rallavio.android.R;
import com.rallavio.android.ui2.DialogUtils;

import java.io.File;

final class MyBoxViewerPngMailTask implements Runnable {

    final MyBoxViewerActivity activity;

    MyBoxViewerPngMailTask(final MyBoxViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        final String[] recipients = this.activity.penHubManager.getAccountNames();

        final File file = this.activity.currentPageData.getShareFile(this.activity);

        DialogUtils.shareFiles(
                this.activity,
                this.activity.getString(R.string.MSG_MAIL_TITLE_PNG),
                this.activity.getString(R.string.MSG_MAIL_CONTENT_PNG),
                recipients,
                new File[]{file}
        );
        this.activity.removeDialog(1);
    }
}
