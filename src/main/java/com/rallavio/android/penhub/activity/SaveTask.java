/*
 * Saves the viewer's pages and closes the activity while holding the activity's stroke lock, so it
 * cannot run at the same time as other code that holds that lock. It pauses the stream manager,
 * turns streaming off, collects the saved pages, and for a plain save opens the box viewer at the
 * page whose timestamp matches the current page address. The finally block always runs: it
 * dismisses progress when needed, releases the stroke view, finishes the activity, resumes the
 * stream and frees stroke resources.
 */
package com.rallavio.android.penhub.activity;

import com.rallavio.android.R;
import com.rallavio.android.penhub.data.PageData;
import com.rallavio.android.stream.StreamManager;

import java.util.ArrayList;
import java.util.Iterator;

final class SaveTask implements Runnable
{
    final StreamingViewerActivity activity;
    private final boolean showProgress;
    private final Boolean saveOnly;

    SaveTask(StreamingViewerActivity activity, boolean flag, Boolean flag1)
    {
        super();
        this.activity = activity;
        showProgress = flag;
        saveOnly = flag1;
    }
    public final void run()
    {
        synchronized (activity.strokeLock)
        {
            try {
                StreamManager.setPaused(true);
                StreamingViewerActivity.setStreaming(activity, false);
                // With no stroke manager or no saved pages, the method returns at once, but the
                // finally block still finishes the activity.
                if (activity.pageStrokeManager == null || !activity.pageStrokeManager.hasSavedPages())
                {
                    return;
                }

                if (!showProgress)
                {
                    activity.postMessageText(activity.getString(R.string.MSG_WAITING_SAVING));
                }

                ArrayList arraylist = activity.pageStrokeManager.collectPages(true);

                // If either flag is set, the method stops after collecting pages, so the box
                // viewer opens only when both flags are false.
                if (saveOnly || showProgress)
                {
                    return;
                }
                // Find the index of the saved page matching the current one
                int index = 0;
                if (arraylist != null && arraylist.size() > 0)
                {
                    Iterator iterator = arraylist.iterator();
                    while (iterator.hasNext())
                    {
                        PageData pagedata = (PageData) iterator.next();
                        if (activity.pageStrokeManager.getPageAddress() == pagedata.timestamp)
                        {
                            index = pagedata.index;
                            break;
                        }
                    }
                }
                // Index 0 is both the default and the result when nothing matches, so a matching
                // page with index 0 also opens nothing.
                if (index > 0)
                {
                    activity.showMyBoxViewer(Integer.valueOf(index));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (!showProgress)
                {
                    activity.dismissProgress();
                }
                if (activity.penStrokeView != null)
                {
                    activity.penStrokeView.release();
                }

                activity.finish();

                StreamManager.setPaused(false);
                StreamingViewerActivity.releaseStrokeResources(activity);
            }
        }
    }
}
