/*
 * Walks a view and all its descendants depth first, clearing the callback of each background
 * drawable and of each ImageView drawable.
 */
package com.rallavio.android.ui2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Unbinds the drawables of a view tree so a finished activity's bitmaps can be freed.
 */
public final class ViewCleaner {

    /**
     * A null view ends the call, so the recursion can pass any child. For example, a group holding
     * an ImageView clears the group's background, then the image's background and drawable.
     */
    public static void clean(View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clean(group.getChildAt(i));
            }
        }
    }
}
