/*
 * Runnable that shows a message in the activity's info area. It makes the info container visible
 * if it is hidden and then sets the description text. HideMessageTask fades the same container
 * out.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

import com.rallavio.android.ui2.AnimationUtil;

final class ShowMessageTask implements Runnable
{
    final StreamingViewerActivity activity;
    private final String text;
    private final boolean animate;

    ShowMessageTask(StreamingViewerActivity streamingvieweractivity, String s)
    {
        super();
        activity = streamingvieweractivity;
        text = s;
        animate = false;
    }

    public final void run()
    {
        if (activity.infoContainer.getVisibility() != View.VISIBLE)
        {
            activity.infoContainer.setVisibility(View.VISIBLE);
        }
        activity.infoDesc.setText(text);
        if (animate)
        {
            AnimationUtil.fadeOut(activity.infoContainer);
        }
    }
}
