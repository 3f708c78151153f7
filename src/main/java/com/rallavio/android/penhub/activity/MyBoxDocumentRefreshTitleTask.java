/*
 * Sets the activity's title view to its titleText field, which is read when the task runs, not
 * when it is built.
 */
package com.rallavio.android.penhub.activity;

final class MyBoxDocumentRefreshTitleTask implements Runnable {
    final MyBoxDocumentActivity activity;

    MyBoxDocumentRefreshTitleTask(final MyBoxDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.titleView.setText(this.activity.titleText);
    }
}
