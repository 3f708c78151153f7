/*
 * Posted when the pen leaves overlay mode; sets the pen tip to penColor, read at run time rather
 * than post time.
 */
package com.rallavio.android.penhub.activity;

final class ResetViewRunnable implements Runnable {

    final ViewerPageController owner;

    ResetViewRunnable(ViewerPageController viewerpagecontroller) {
        owner = viewerpagecontroller;
    }

    @Override
    public final void run() {
        owner.activity.penTipView.setColor(owner.activity.penColor);
    }
}
