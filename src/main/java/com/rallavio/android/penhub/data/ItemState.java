/*
 * Item states stored as integer codes 0, 1 and 8, mapped in both directions.
 */
package com.rallavio.android.penhub.data;

public enum ItemState {
    Delete, Use, Stanby_Delete;
    
    public static ItemState fromCode(int code) {
        switch (code) {
        case 0:
            return Delete;
        case 1:
            return Use;
        case 8:
            return Stanby_Delete;
        default:
            // Codes outside 0, 1 and 8 throw IndexOutOfBoundsException, including the gap from 2
            // to 7.
            throw new IndexOutOfBoundsException();
        }
    }
    
    public final int toCode() {
        switch (this) {
        case Delete:
            return 0;
        case Use:
            return 1;
        case Stanby_Delete:
            return 8;
        }
        // No current constant reaches this line; the compiler needs a return after the enum
        // switch.
        return 1;
    }
}
