package com.rallavio.android.penhub.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click handler for an adapter view that ignores every click. It stores the activity but
 * never reads it.
 */
final class NoOpItemClickListener implements android.widget.AdapterView.OnItemClickListener
{
    final StreamingViewerActivity activity;
    NoOpItemClickListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
    }
}
