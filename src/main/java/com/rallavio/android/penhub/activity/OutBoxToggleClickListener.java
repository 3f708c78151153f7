/*
 * Toggles out box edit mode. It then calls getTitleSlotIndexes, enables the stream receiver, and
 * shows the button area only while edit mode is on.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

final class OutBoxToggleClickListener implements View.OnClickListener {
    final OutBoxActivity activity;

    OutBoxToggleClickListener(final OutBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The field is flipped first, so the calls below receive the new state.
        this.activity.editMode = !this.activity.editMode;
        this.activity.getTitleSlotIndexes();
        this.activity.setStreamReceiverEnabled(this.activity.editMode);
        this.activity.setButtonAreaVisible(this.activity.editMode);
    }
}
