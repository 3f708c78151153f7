/*
 * Finds which contents entry covers a position code. Entries are kept in insertion order.
 * findContents walks them, decoding the current code and each entry's start and end codes into
 * Position values. It returns the first entry whose range holds the current book and page. The two
 * helpers set the page bounds for entries that span more than one book.
 */
package com.rallavio.android.penhub.data;

import android.util.Log;

import com.minobex.document.model.Position;

import java.util.ArrayList;
import java.util.Iterator;

public final class ContentsLookup {
    ArrayList contents;
    
    /**
     * Accepts any page from 0 to 107 on a book before the last one of a range, whatever the
     * entry's start page is.
     */
    private static boolean isMiddlePage(int page) {
        boolean ret = false;

        if (page >= 0 && page <= 107) {
            ret = true;
            Log.d("DocumentXmlInfo", "[ADP601] middle found page1 !!!" + page);            
        }

        return ret;
    }

    /**
     * Accepts pages from 0 up to the end page on the last book of a range.
     */
    private static boolean isLastPage(int page, int max_page) {
        boolean ret = false;

        if (page >= 0 && page <= max_page) {
            ret = true;
            Log.d("DocumentXmlInfo", "[ADP601] last found page1 !!!" + page);           
        }

        return ret;
    }

    public ContentsLookup() {
        contents = new ArrayList();
    }

    public final ContentsEntry findContents(long current_let_code) {
        ContentsEntry content_entry = null;

        for (Iterator it = contents.iterator(); it.hasNext(); ) {
            ContentsEntry et = (ContentsEntry) it.next();
            long long_start_point = 0;
            long long_end_point = 0;
            boolean found = false;

            long_start_point = et.startPoint;
            long_end_point = et.endPoint;

            Position curr_position = new Position(current_let_code);
            Position start_position = new Position(long_start_point);   
            Position end_position = new Position(long_end_point);   

            int cur_book = curr_position.getBook();
            int cur_page = curr_position.getPage();
            int start_book = start_position.getBook();
            int start_page = start_position.getPage();
            int end_book = end_position.getBook();
            int end_page = end_position.getPage();

            // Segment and shelf are compared with the start point only; the end point's values are
            // not checked.
            if (curr_position.getSegment() == start_position.getSegment()
                    && curr_position.getShelf() == start_position.getShelf())  {
                if (cur_book >= start_book && cur_book <= end_book) {
                    // Counts books inclusively: start 3 and end 3 give 1, start 3 and end 4 give
                    // 2.
                    int book_range = end_book - start_book + 1;

                    // Case 1.
                    if (book_range == 1) {
                        if (cur_page >= start_page && cur_page <= end_page) {
                            found = true;
                            Log.d("DocumentXmlInfo", "[ADP601] first found page1 !!!" + cur_page);                           
                        }
                    } else if (book_range == 2) {   // Case 2.
                        if (cur_book == start_book) {
                            found = isMiddlePage(cur_page);
                        } else if (cur_book == start_book + 1) {
                            // Example: end book 4, end page 5. Current book 4 page 6 fails, and
                            // page 5 matches.
                            found = isLastPage(cur_page, end_page);
                        }
                    } else if (book_range > 2) {    // Case 3.
                        if (cur_book >= start_book && cur_book < end_book)
                            found = isMiddlePage(cur_page);
                        else if (cur_book == end_book)
                            found = isLastPage(cur_page, end_page);
                    }
                }
            }

            // The first matching entry wins, so an earlier overlapping entry hides later ones. The
            // result is null when no entry matches.
            if (found) {
                content_entry = et;
                Log.d("DocumentXmlInfo", "[601_DOC] GetContentsName() - Contents is founded " + et.title);
                break;
            }
        }

        return content_entry;
    }

    public final boolean addContents(ContentsEntry contentInfo) {
        return contents.add(contentInfo);
    }
}
