/*
 * Runs when the user confirms deleting the pen info. It deletes the notebook for the shown pen,
 * then opens MyBoxActivity and closes this screen.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

final class PenInfoDeleteConfirmListener implements DialogInterface.OnClickListener {
    final PenInfoDeleteClickListener clickListener;

    PenInfoDeleteConfirmListener(PenInfoDeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            this.clickListener.activity.penHubManager.deleteNotebook(this.clickListener.activity.penInfo);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.clickListener.activity, "Could not delete notebook", Toast.LENGTH_SHORT).show();
            // On failure a toast is shown and the method returns, so the screen stays open and no
            // navigation happens.
            return;
        }

        Intent intent = new Intent(this.clickListener.activity, MyBoxActivity.class);
        this.clickListener.activity.startActivity(intent);
        // The screen is finished after MyBoxActivity is started, so it is not left on the back
        // stack.
        this.clickListener.activity.finish();
    }
}
