/*
 * Restores the outbox screen after a deletion. It shows the device list, leaves edit mode,
 * disables the stream receiver and hides the button area.
 */
package com.rallavio.android.penhub.activity;

final class OutBoxDeleteFinishTask implements Runnable {
    final OutBoxDeleteTask deleteTask;

    OutBoxDeleteFinishTask(OutBoxDeleteTask deleteTask) {
        this.deleteTask = deleteTask;
    }

    @Override
    public final void run() {
        deleteTask.activity.showDeviceList();
        // current and owner hold the same activity instance.
        OutBoxActivity current = this.deleteTask.activity;
        OutBoxActivity owner = this.deleteTask.activity;
        this.deleteTask.activity.editMode = false;
        owner.setStreamReceiverEnabled(false);
        current.setButtonAreaVisible(false);
    }
}
