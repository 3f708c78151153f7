/*
 * Attaches the adapter built by OutBoxLoadTask2 to the list view and sets the period title, after
 * loading has succeeded.
 */
package com.rallavio.android.penhub.activity;

final class OutBoxListUpdateTask implements Runnable {
    final OutBoxLoadTask2 loader;

    OutBoxListUpdateTask(OutBoxLoadTask2 loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        loader.activity.listView.setAdapter(this.loader.activity.outBoxAdapter);
        loader.activity.setTitleText(this.loader.activity.periodTitle);
    }
}
