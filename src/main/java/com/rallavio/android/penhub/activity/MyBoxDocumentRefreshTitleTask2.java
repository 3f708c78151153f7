/*
 * Does the same step as the other title refresh task: it reads titleText when it runs and puts it
 * into the title view.
 */
package com.rallavio.android.penhub.activity;

final class MyBoxDocumentRefreshTitleTask2 implements Runnable {
    final MyBoxDocumentActivity activity;

    MyBoxDocumentRefreshTitleTask2(final MyBoxDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.titleView.setText(this.activity.titleText);
    }
}
