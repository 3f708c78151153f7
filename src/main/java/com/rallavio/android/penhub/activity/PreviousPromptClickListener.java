package com.rallavio.android.penhub.activity;

import android.view.View;

/**
 * Click handler for the title button that ShowPreviousPromptTask installs. It asks the activity to
 * save and close, passing true and then false.
 */
final class PreviousPromptClickListener implements View.OnClickListener
{
    final ShowPreviousPromptTask task;
    PreviousPromptClickListener(ShowPreviousPromptTask task) {
        this.task = task;
    }
    public final void onClick(View v)
    {
        StreamingViewerActivity.requestSaveAndClose(task.viewerCallback.activity, true, false);
    }
}
