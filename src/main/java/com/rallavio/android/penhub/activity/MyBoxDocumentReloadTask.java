package com.rallavio.android.penhub.activity;

/**
 * Reloads the document screen and its device list.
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
            this.activity.showDeviceList();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even if onReady or showDeviceList throws, so the edit controls always follow
        // editMode.
        MyBoxDocumentActivity.setEditMode(this.activity, this.activity.editMode);
        MyBoxDocumentActivity.setButtonBarVisible(this.activity, this.activity.editMode);
    }
}
