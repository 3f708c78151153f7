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

        this.activity.needsReload = true;

        try {
            activity.onReady();
            this.activity.refreshList();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MyBoxActivity", "[ADP601][ERROR] " + "doHandleMessage() - Exception.7777 --> " + e.getMessage());
        }

        // Runs even when onReady or refreshList throws, so the edit-mode state and the button bar
        // always match editMode.
        this.activity.updateTitle(this.activity.editMode);
        this.activity.setButtonBarVisible(this.activity.editMode);
    }
}
