/*
 * Dialog item handler. Position 0 calls onLoadContent and position 1 calls onLoadData. Any other
 * value, including negative button constants, does nothing.
 */
package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;

final class MyBoxViewerOptionClickListener implements DialogInterface.OnClickListener {
    final MyBoxViewerActivity activity;

    MyBoxViewerOptionClickListener(final MyBoxViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0: {
                this.activity.onLoadContent();
                break;
            }

            case 1: {
                this.activity.onLoadData();
                break;
            }

            default: {
                break;
            }
        }
    }
}
