/*
 * Toggles the tapped row of a board list by passing its position to the list's BoardAdapter.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;
import android.widget.AdapterView;

import com.rallavio.android.penhub.adapter.BoardAdapter;

final class BoardItemClickListener implements AdapterView.OnItemClickListener {
    final BoardActivity activity;

    BoardItemClickListener(final BoardActivity activity) {
        this.activity = activity;
    }

    /**
     * The cast requires the list to be backed by a BoardAdapter; any other adapter throws
     * ClassCastException.
     */
    @Override
    public final void onItemClick(final AdapterView<?> parent, @SuppressWarnings("unused") final View view, final int position, @SuppressWarnings("unused") final long id) {
        ((BoardAdapter) parent.getAdapter()).toggle(position);
    }
}
