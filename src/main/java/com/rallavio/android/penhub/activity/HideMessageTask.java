package com.rallavio.android.penhub.activity;

import android.view.View;

import com.rallavio.android.ui2.AnimationUtil;

/**
 * Runnable that fades out the activity's info container, but only while the container is visible,
 * so an already hidden message is not animated again.
 */
final class HideMessageTask implements Runnable
{
    final StreamingViewerActivity activity;

    HideMessageTask(StreamingViewerActivity streamingvieweractivity)
    {
        super();
        activity = streamingvieweractivity;
    }

    public final void run()
    {
        if (activity.infoContainer.getVisibility() == View.VISIBLE)
        {
            AnimationUtil.fadeOut(activity.infoContainer);
        }
    }
}
