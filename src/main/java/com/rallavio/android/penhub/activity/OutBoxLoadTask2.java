/*
 * Loads the outbox entries for the period picked by the activity's cursor data, newest first by
 * Create_Date. It builds an adapter from them and posts OutBoxListUpdateTask to show it. When
 * nothing is found it closes the activity instead.
 */
package com.rallavio.android.penhub.activity;

import com.rallavio.android.penhub.adapter.OutboxAdapter;
import com.rallavio.android.penhub.database.OutBoxManager;
import com.rallavio.android.penhub.database.OutBoxPeriod;

final class OutBoxLoadTask2 implements Runnable {
    final OutBoxActivity activity;

    OutBoxLoadTask2(OutBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        OutBoxManager manager = new OutBoxManager(this.activity);
        // Each of the four kinds maps to one OutBoxPeriod; any other kind leaves itemList as it
        // was before this run.
        switch (activity.cursorData.kind) {
            case OutBoxToday:
                activity.itemList = manager.queryList(OutBoxPeriod.Today, "Create_Date DESC");
                break;
            case OutBoxRecent30:
                activity.itemList = manager.queryList(OutBoxPeriod.LastAMonth, "Create_Date DESC");
                break;
            case OutBoxRecent7:
                activity.itemList = manager.queryList(OutBoxPeriod.LastAWeek, "Create_Date DESC");
                break;
            case OutBoxOld:
                activity.itemList = manager.queryList(OutBoxPeriod.Old, "Create_Date DESC");
        }

        // A null or empty result closes the activity rather than showing an empty list.
        if (activity.itemList != null && activity.itemList.size() > 0) {
            // The adapter is created here; only the view binding is deferred to
            // OutBoxListUpdateTask.
            activity.outBoxAdapter = new OutboxAdapter(activity, activity.itemList);
            activity.postRunnable(new OutBoxListUpdateTask(this));
        } else {
            activity.finish();
        }
    }
}
