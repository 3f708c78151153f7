/*
 * Handles the delete button on the pen info screen by first asking for confirmation. The deletion
 * itself happens in PenInfoDeleteConfirmListener, which gets this listener so it can reach the
 * activity.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

import com.rallavio.android.R;
import com.rallavio.android.ui2.DialogUtils;

final class PenInfoDeleteClickListener implements View.OnClickListener {
    final PenInfoActivity activity;

    PenInfoDeleteClickListener(PenInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DialogUtils.showConfirm(this.activity, this.activity.getString(R.string.MSG_WARNING), this.activity.getString(R.string.MSG_WARNING_DELETE_PEN_INFO), new PenInfoDeleteConfirmListener(this));
    }
}
