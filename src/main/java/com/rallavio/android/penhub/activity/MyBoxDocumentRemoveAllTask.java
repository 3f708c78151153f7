package com.rallavio.android.penhub.activity;

import android.widget.Toast;

import com.rallavio.android.penhub.data.PageData;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the pages selected in the adapter.
 */
final class MyBoxDocumentRemoveAllTask implements Runnable {

    final MyBoxDocumentActivity activity;

    MyBoxDocumentRemoveAllTask(final MyBoxDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            final List<PageData> pageList = new ArrayList<PageData>();

            for (int index = 0; index < activity.adapter.getSelectedCount(); index++) {
                pageList.add(this.activity.adapter.getDocument(index));
            }

            // The activity finishes only when every page of the note was selected.
            // Otherwise edit mode ends and message 8 reloads the screen.
            activity.penHubManager.deletePages(pageList);

            // Nothing left to show once every page is gone
            if (activity.selectedItems.size() == pageList.size()) {
                activity.finish();

            } else {
                activity.editMode = false;
                activity.postMessage(8);
            }

        } catch (Exception e) {
            e.printStackTrace();
            activity.showDelayedMessage(e.getMessage(), Toast.LENGTH_LONG);
        }
    }
}
