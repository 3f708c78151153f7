/*
 * A Runnable that hides the activity's flip container while it is visible. INVISIBLE keeps its
 * layout space, and a layout without the container is left alone.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;

import com.rallavio.android.R;

final class ViewFlipHider implements Runnable {
    final BaseTouchActivity activity;

    ViewFlipHider(final BaseTouchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final View flipContainer = this.activity.findViewById(R.id.VIEW_FLIP_CONTAINER);
        if (flipContainer != null && flipContainer.getVisibility() == View.VISIBLE) {
            flipContainer.setVisibility(View.INVISIBLE);
        }
    }
}
