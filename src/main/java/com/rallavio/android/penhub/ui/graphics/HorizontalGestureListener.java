/*
 * Turns gestures detected on a HorizontalListView into its scrolling and item callbacks. Drags add
 * to the list's scroll target and request a layout, flings hand their velocity to the list's
 * Scroller, and a touch-down stops a running fling. Taps and long presses find the child under the
 * finger and report its adapter position. It reads and writes the list's package-level fields
 * directly, so it relies on the list's onLayout to clamp and apply whatever scroll value it leaves
 * behind.
 */
package com.rallavio.android.penhub.ui.graphics;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class HorizontalGestureListener extends
        GestureDetector.SimpleOnGestureListener {
    final HorizontalListView list;

    HorizontalGestureListener(HorizontalListView listView) {
        super();
        list = listView;
    }

    /**
     * Compares raw screen coordinates with the view's on-screen rectangle, so the result does not
     * depend on where the list itself sits on screen.
     */
    private static boolean isTouchInside(MotionEvent event, View view) {
        Rect touchRect = new Rect();
        int[] viewPos = new int[2];
        view.getLocationOnScreen(viewPos);

        touchRect.set(viewPos[0], viewPos[1], (viewPos[0] + view.getWidth()),
                viewPos[1] + view.getHeight());

        return touchRect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return list.stopFling();
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2,
                                 float velocityX, float velocityY) {
        return list.fling(velocityX);
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (!isTouchInside(e, v)) {
                continue;
            }
            if (list.onItemLongClickListener != null) {
                // firstPosition is the adapter position just before the first child, so child i
                // maps to position firstPosition + 1 + i; with firstPosition at -1, the leftmost
                // child is position 0.
                list.onItemLongClickListener.onItemLongClick(list, v,
                        list.firstPosition + 1 + i, list.adapter
                                .getItemId(i + (list.firstPosition + 1)));
            }
            break;
        }
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2,
                                  float distanceX, float distanceY) {
        // Synchronized on the list because onLayout holds the same monitor while it reads and
        // clamps scrollX; a positive distanceX (finger moving left) advances the content.
        synchronized (list) {
            list.scrollX += (int) distanceX;
        }
        list.requestLayout();

        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // Only the first child containing the touch is reported, and the tap is consumed even when
        // no child was hit.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);

            if (!isTouchInside(e, v)) {
                continue;
            } else {
                if (list.onItemClickListener != null) {
                    list.onItemClickListener.onItemClick(list, v,
                            list.firstPosition + 1 + i, list.adapter
                                    .getItemId(i + (list.firstPosition + 1)));
                }

                if (list.onItemSelectedListener != null) {
                    list.onItemSelectedListener.onItemSelected(list, v,
                            list.firstPosition + 1 + i, list.adapter
                                    .getItemId(i + (list.firstPosition + 1)));
                }

                break;
            }
        }
        return true;
    }
}
