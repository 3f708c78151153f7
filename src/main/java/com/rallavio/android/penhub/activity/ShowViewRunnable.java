/*
 * Posted by switchToPage on entering overlay mode; sets the pen tip to penColorUp as read when it
 * runs.
 */
package com.rallavio.android.penhub.activity;

final class ShowViewRunnable implements Runnable {

    final ViewerPageController owner;

    ShowViewRunnable(ViewerPageController viewerpagecontroller) {
        owner = viewerpagecontroller;
    }

    @Override
    public final void run() {
        owner.activity.penTipView.setColor(owner.activity.penColorUp);
    }
}
