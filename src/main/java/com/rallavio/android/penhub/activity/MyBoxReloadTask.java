package com.rallavio.android.penhub.activity;

import android.util.Log;

/**
 * Rebuilds the MyBox list views after the data changes.
 */
final class MyBoxReloadTask implements Runnable {

    final MyBoxActivity activity;

    MyBoxReloadTask(final MyBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        MyBoxActivity.prepareViews(this.activity);

        try {
            activity.onReady();
            MyBoxActivity.refreshViews(this.activity);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MyBoxActivity", "[ADP601][ERROR] " + "doHandleMessage() - Exception.7777 --> " + e.getMessage());
        }

        // Runs even when onReady or refreshViews throws, so the edit-mode state and the button bar
        // always match editMode.
        MyBoxActivity.setEditMode(this.activity, this.activity.editMode);
        MyBoxActivity.setButtonBarVisible(this.activity, this.activity.editMode);
    }
}
