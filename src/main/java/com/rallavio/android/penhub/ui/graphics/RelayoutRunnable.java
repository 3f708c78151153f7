/*
 * Requests another layout of the list when posted, letting onLayout keep advancing a running
 * fling.
 */
package com.rallavio.android.penhub.ui.graphics;

final class RelayoutRunnable implements Runnable {
    final HorizontalListView list;

    RelayoutRunnable(HorizontalListView listView) {
        super();
        list = listView;
    }

    @Override
    public final void run() {
        list.requestLayout();
    }
}
