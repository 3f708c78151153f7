package com.rallavio.android.penhub.activity;

import android.view.View;

/**
 * Click handler that hides the pen tool menu panel and shows the tool menu group and the pen type
 * group again. ShowEditPanelListener reverses these three changes.
 */
final class HideEditPanelListener implements View.OnClickListener
{
    final StreamingViewerActivity activity;
    HideEditPanelListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }
    public final void onClick(View v)
    {
        activity.penToolMenuShow.setVisibility(View.GONE);
        activity.penToolMenuGroup.setVisibility(View.VISIBLE);
        activity.penTypeGroup.setVisibility(View.VISIBLE);
    }
}
