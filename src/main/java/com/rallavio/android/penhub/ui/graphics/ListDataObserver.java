/*
 * Forwards adapter notifications to the list: a change sets dataChanged so the next onLayout
 * rebuilds the children at the current scroll offset, while invalidation resets the list to its
 * first item.
 */
package com.rallavio.android.penhub.ui.graphics;

import android.database.DataSetObserver;

final class ListDataObserver extends DataSetObserver {
    final HorizontalListView list;

    ListDataObserver(HorizontalListView listView) {
        super();
        list = listView;
    }

    @Override
    public final void onChanged() {
        synchronized (list) {
            list.dataChanged = true;
        }
        list.invalidate();
        list.requestLayout();
    }

    @Override
    public final void onInvalidated() {
        list.resetList();
        list.invalidate();
        list.requestLayout();
    }
}
