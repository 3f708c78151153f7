/*
 * Saves the name typed for the pen and reports the result in an alert.
 */
package com.rallavio.android.penhub.activity;

import android.text.TextUtils;
import android.view.View;

import com.rallavio.android.R;
import com.rallavio.android.ui2.DialogUtils;

final class PenInfoSaveNameListener implements View.OnClickListener {
    final PenInfoActivity activity;

    PenInfoSaveNameListener(PenInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String penName = this.activity.penNameView.getText().toString();
        // An empty name is rejected before any rename is tried; a name of only spaces is not empty
        // and goes on to the rename.
        if (TextUtils.isEmpty(penName)) {
            DialogUtils.showAlert(this.activity, this.activity.getString(R.string.MSG_SAVE_PEN_NAME_ERROR_01), null);
        } else if (this.activity.penManager.renamePenInfo(this.activity.penInfo.index, penName)) {
            DialogUtils.showAlert(this.activity, this.activity.getString(R.string.MSG_SAVE_PEN_NAME_SUCCESS), new PenInfoSaveNameDoneTask(this));
        } else {
            DialogUtils.showAlert(this.activity, this.activity.getString(R.string.MSG_SAVE_PEN_NAME_FAIL), null);
        }
    }
}
