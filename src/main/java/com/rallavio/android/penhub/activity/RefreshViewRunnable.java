/*
 * Posted for points on a background page; sets the pen tip to the activity's penColor, read when
 * it runs.
 */
package com.rallavio.android.penhub.activity;

final class RefreshViewRunnable implements Runnable {

    final ViewerPageController owner;

    RefreshViewRunnable(ViewerPageController viewerpagecontroller) {
        owner = viewerpagecontroller;
    }

    @Override
    public final void run() {
        owner.activity.penTipView.setColor(owner.activity.penColor);
    }
}
