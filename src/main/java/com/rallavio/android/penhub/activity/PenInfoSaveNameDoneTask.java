/*
 * Callback given to the rename-success alert. It opens MyBoxActivity and then finishes the pen
 * info screen.
 */
package com.rallavio.android.penhub.activity;

import android.content.Intent;

final class PenInfoSaveNameDoneTask implements Runnable {
    final PenInfoSaveNameListener listener;

    PenInfoSaveNameDoneTask(PenInfoSaveNameListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(this.listener.activity, MyBoxActivity.class);
        this.listener.activity.startActivity(intent);
        this.listener.activity.finish();
    }
}
