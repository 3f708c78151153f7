/*
 * Deletes each checked outbox entry from the database along with its file. It then refreshes the
 * screen through OutBoxDeleteFinishTask, or closes the activity when nothing is left.
 */
package com.rallavio.android.penhub.activity;

import com.rallavio.android.penhub.data.OutBoxData;
import com.rallavio.android.penhub.database.OutBoxManager;

import java.io.File;

final class OutBoxDeleteTask implements Runnable {
    final OutBoxActivity activity;

    OutBoxDeleteTask(OutBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        OutBoxManager manager = new OutBoxManager(this.activity);
        long[] checkedIds = activity.listView.getCheckItemIds();

        for (int i = 0; i < checkedIds.length; i++) {
            // Each checked id is cast to int and used as the adapter position of the item to
            // delete.
            OutBoxData item = (OutBoxData) activity.outBoxAdapter.getItem((int) checkedIds[i]);
            // The file is deleted only after its database row is deleted, so a failed row delete
            // leaves the file in place.
            if (manager.deleteItem(item.index)) {
                (new File(item.filePath)).delete();
            }
        }

        // itemList is the list loaded before this deletion; when it is null or empty the activity
        // closes without counting rows.
        if (activity.itemList != null && activity.itemList.size() > 0) {
            // Any rows left for the current period lead to a posted refresh; none left closes the
            // activity.
            if (manager.countItems(activity.periodType) > 0) {
                activity.postRunnable(new OutBoxDeleteFinishTask(this));
            } else {
                activity.finish();
            }
        } else {
            activity.finish();
        }
    }
}
