package com.rallavio.android.penhub.activity;

import com.rallavio.android.R;

/**
 * Runnable that ViewerCallback.onResize posts. It sets a left title button on the activity,
 * labeled with the previous-button string and wired to PreviousPromptClickListener.
 */
final class ShowPreviousPromptTask implements Runnable
{
    final ViewerCallback viewerCallback;
    ShowPreviousPromptTask(ViewerCallback viewerCallback1) {
        viewerCallback = viewerCallback1;
    }
    public final void run()
    {
        viewerCallback.activity.applyTitleButton(ViewTitleSide.TitleLeft, viewerCallback.activity.getString(R.string.MSG_BTN_PRE), 0, new PreviousPromptClickListener(this));
    }
}
