/*
 * Runnable that calls ViewerPageController.showImageNeededDialog for the stored page id when it is
 * run, for example after being posted to the activity handler.
 */
package com.rallavio.android.penhub.activity;

final class ImageNeededDialogRunnable implements Runnable {

    final ViewerPageController owner;
    private final long pageId;

    ImageNeededDialogRunnable(ViewerPageController viewerpagecontroller, long param2) {
        owner = viewerpagecontroller;
        pageId = param2;
    }

    @Override
    public final void run() {
        ViewerPageController.showImageNeededDialog(owner, pageId);
    }
}
