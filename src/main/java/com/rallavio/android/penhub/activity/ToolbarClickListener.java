package com.rallavio.android.penhub.activity;

import android.view.View;

/**
 * Click handler that opens the activity's color picker and does nothing else.
 */
final class ToolbarClickListener implements View.OnClickListener
{
    final StreamingViewerActivity activity;
    ToolbarClickListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }
    public final void onClick(View v)
    {
        activity.showColorPicker();
    }
}
