/*
 * Toggles edit mode on the document screen, then applies the new value to both the edit controls
 * and the button bar so that they stay in step.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

final class MyBoxDocumentSelectionToggleListener implements View.OnClickListener {
    final MyBoxDocumentActivity activity;

    MyBoxDocumentSelectionToggleListener(final MyBoxDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.editMode = !this.activity.editMode;
        // The field is flipped first, so both calls receive the new state.
        MyBoxDocumentActivity.setEditMode(this.activity, this.activity.editMode);
        MyBoxDocumentActivity.setButtonBarVisible(this.activity, this.activity.editMode);
    }
}
