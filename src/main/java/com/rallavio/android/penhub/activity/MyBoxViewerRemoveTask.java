/*
 * Deletes the page on screen. If more pages remain, it removes that page from the list, steps back
 * one page, reloads and posts message 3. If it was the only page, it posts message 17. A failure
 * shows a fixed text as a long toast.
 */
package com.rallavio.android.penhub.activity;

import android.widget.Toast;

import com.rallavio.android.penhub.data.PageData;

final class MyBoxViewerRemoveTask implements Runnable {

    final MyBoxViewerActivity activity;

    MyBoxViewerRemoveTask(final MyBoxViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            this.activity.penHubManager.deletePages(new PageData[]{this.activity.currentPageData});

            // A size above 1 means pages will remain after this one goes; with 1 or 0 pages,
            // message 17 is posted instead.
            if (this.activity.pageList.size() > 1) {
                // Locate the deleted page in the list
                int position = 0;

                // Entries are matched by their index field, not by identity, so position counts
                // the entries before the first entry with the same index.
                for (final PageData pageData : this.activity.pageList) {
                    if (pageData.index == this.activity.currentPageData.index) {
                        break;
                    }
                    position++;
                }

                this.activity.pageList.remove(position);

                // nextPage steps back by one, for example from 4 to 3. On the first page (0),
                // nextPage keeps its earlier value.
                if (this.activity.currentPage > 0) {
                    this.activity.nextPage = this.activity.currentPage - 1;
                }
                // The adapter caches pages by position, so message 3 builds it again over the
                // shortened list.
                MyBoxViewerActivity.reloadPages(this.activity);
                this.activity.postMessage(3);

            } else {
                this.activity.postMessage(17);
            }

        } catch (Exception e) {
            e.printStackTrace();
            this.activity.showDelayedMessage("삭제에 실패 하였습니다.", Toast.LENGTH_LONG);
        }
    }
}
