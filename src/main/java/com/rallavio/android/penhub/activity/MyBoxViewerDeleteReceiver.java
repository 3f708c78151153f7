/*
 * Reacts to a broadcast that carries a page index. It always makes that index the manager's
 * current page id. When a page is on screen and the index is above zero, it compares the broadcast
 * page with the on-screen page, removes the current page on a match, and then drops cached pages
 * and posts message 3 as needed.
 */
package com.rallavio.android.penhub.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rallavio.android.penhub.data.PageData;

final class MyBoxViewerDeleteReceiver extends BroadcastReceiver {

    final MyBoxViewerActivity activity;

    MyBoxViewerDeleteReceiver(final MyBoxViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        Bundle extra = intent.getExtras();
        int index = extra.getInt(MyBoxViewerActivity.EXTRA_MYBOX_DATA_INDEX_KEY);

        this.activity.penHubManager.setCurrentPageId(index);

        // With no page on screen, or with an index of 0 or below, only the current page id set
        // above takes effect.
        if (this.activity.currentPageData != null && index > 0) {
            try {
                PageData page = this.activity.penHubManager.getPage(index);

                // A match needs both number and count to be equal; a page that matches only one of
                // them is ignored.
                if (this.activity.currentPageData.number == page.number && this.activity.currentPageData.count == page.count) {
                    int size = this.activity.pageList.size();

                    MyBoxViewerActivity.removePage(this.activity, this.activity.currentPageData.index);

                    // Comparing the list size before and after removePage tells whether the list
                    // shrank. An equal size means only the one cached adapter position is dropped.
                    if (size == this.activity.pageList.size()) {
                        int position = this.activity.pageAdapter.indexOfDocument(index);
                        this.activity.pageAdapter.removeCached(position);

                        // The pager moves to that position and message 3 is posted only when the
                        // broadcast index is the on-screen page's own index.
                        if (this.activity.currentPageData.index == index) {
                            this.activity.currentPage = position;
                            this.activity.postMessage(3);
                        }

                    } else {
                        // The list shrank, so every cached page is cleared before the pages are
                        // reloaded.
                        this.activity.pageAdapter.clearCaches();

                        MyBoxViewerActivity.reloadPages(this.activity);
                        this.activity.postMessage(3);
                    }
                }

            } catch (Exception e) {
                // Failures after the index check, such as from getPage, are only printed.
                e.printStackTrace();
            }
        }
    }
}
