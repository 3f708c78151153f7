/*
 * Orders StrokeSession objects within a Page. Sessions with no strokes come first and tie with
 * each other; the rest are sorted by ascending first-stroke time.
 */
package com.minobex.document.model;

import android.util.Log;

import java.util.Comparator;

/**
 * Uses the raw Comparator type, so compare casts both arguments to StrokeSession.
 */
final class PageComparator implements Comparator {
    final Page parent;

    PageComparator(Page page) {
        parent = page;
    }

    /*
    * Comparing two StrokeSessions compares the times of their first strokes,
    * empty sessions are bound to the beginning of the page
    */
    @Override
    public final int compare(Object o1, Object o2) {
        StrokeSession ss1 = (StrokeSession) o1;
        StrokeSession ss2 = (StrokeSession) o2;

        if (ss1.getStrokeCount() == 0) {
            if (ss2.getStrokeCount() != 0) {
                return -1;
            } else {
                return 0;
            }
        }

        if (ss2.getStrokeCount() == 0) {
            return 1;
        }

        long t1 = ss1.getFirstStrokeTime();
        long t2 = ss2.getFirstStrokeTime();

        // When the owning page's debug flag is set, each comparison logs the time difference and
        // both times.
        if (parent.debug) {
            int diff = (int)(t1 - t2);
            Log.w("com.minobex.document.util.Page", " " + diff + " " + t1 + " " + t2);
        }

        if (t1 > t2) {
            return 1;
        } else if (t1 < t2) {
            return -1;
        }
        return 0;
    }
}
