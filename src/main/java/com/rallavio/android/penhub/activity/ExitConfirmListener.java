package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;

/**
 * Handles a click on the dialog button it is attached to by calling the activity's static
 * refreshPages. The dialog and the button index are not used.
 */
final class ExitConfirmListener implements android.content.DialogInterface.OnClickListener
{
    final StreamingViewerActivity activity;
    ExitConfirmListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        StreamingViewerActivity.refreshPages(activity);
    }
}
