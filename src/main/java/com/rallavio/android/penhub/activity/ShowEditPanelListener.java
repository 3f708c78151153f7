package com.rallavio.android.penhub.activity;

import android.view.View;

/**
 * Click handler that hides the tool menu group and the pen type group and shows the pen tool menu
 * panel. It reverses HideEditPanelListener.
 */
final class ShowEditPanelListener implements View.OnClickListener
{
    final StreamingViewerActivity activity;
    ShowEditPanelListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }
    public final void onClick(View v)
    {
        activity.penToolMenuGroup.setVisibility(View.GONE);
        activity.penTypeGroup.setVisibility(View.GONE);
        activity.penToolMenuShow.setVisibility(View.VISIBLE);
    }
}
