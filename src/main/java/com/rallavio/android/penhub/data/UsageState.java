/*
 * Usage states stored as integer codes: Delete is 0 and Use is 1, mapped in both directions.
 */
package com.rallavio.android.penhub.data;

public enum UsageState {
    Use, Delete;

    public static UsageState fromCode(int code) {
        switch (code) {
        case 0:
            return Delete;
        case 1:
            return Use;
        default:
            // Any other code throws IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }
    }
    
    public final int toCode() {
        switch (this) {
        case Delete:
            return 0;
        case Use:
            return 1;
        }
        return 1;
    }
}
