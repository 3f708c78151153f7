/*
 * Document kinds stored as integer codes: Normal is 1 and Backup is 2.
 */
package com.rallavio.android.penhub.data;

public enum DocumentKind {
    Normal, Backup;
    
    public static DocumentKind fromCode(int code) {
        switch (code) {
        case 1:
            return Normal;
        case 2:
            return Backup;
        default:
            // Any code other than 1 or 2 throws, so stored codes must come from toCode.
            throw new IndexOutOfBoundsException();
        }
    }
    
    public final int toCode() {
        switch (this) {
        case Normal:
            return 1;
        case Backup:
            return 2;
        }
        // No current constant reaches this line; the compiler needs a return after a switch on an
        // enum.
        return 1;
    }
}
