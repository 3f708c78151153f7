/*
 * Click handler for the color table: it records the tapped image view as the adapter's selected
 * view and passes that view's color tag to the adapter's listener.
 */
package com.rallavio.android.penhub.data;

import android.view.View;
import android.widget.ImageView;

final class ColorClickListener implements View.OnClickListener {
    final ColorTableAdapter adapter;

    ColorClickListener(ColorTableAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onClick(View view) {
        ImageView iVSelect = (ImageView) view;
        adapter.selectedView = iVSelect;
        // The tag is the color value that getView set. setListener must be called before any
        // click, or this line throws a NullPointerException.
        adapter.listener.onProgress((Integer)(view.getTag()));
    }
}
