package com.rallavio.android.penhub.activity;

/**
 * Reloads the document screen and its page grid.
 */
final class MyBoxDocumentReloadTask implements Runnable {
    final MyBoxDocumentActivity activity;

    MyBoxDocumentReloadTask(final MyBoxDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            this.activity.onReady();
            this.activity.refreshList();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even if onReady or refreshList throws, so the edit controls always follow
        // editMode.
        MyBoxDocumentActivity.setEditMode(this.activity, this.activity.editMode);
        MyBoxDocumentActivity.setButtonBarVisible(this.activity, this.activity.editMode);
    }
}
