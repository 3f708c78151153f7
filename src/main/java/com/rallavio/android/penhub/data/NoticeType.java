/*
 * Notice types stored as integer codes: Notice is 1 and Help is 2. fromCode throws for any other
 * code, and no current constant reaches the final return of toCode.
 */
package com.rallavio.android.penhub.data;

public enum NoticeType {
    Notice, Help;

    public static NoticeType fromCode(int code) {
        switch (code) {
        case 1:
            return Notice;
        case 2:
            return Help;
        default:
            throw new IndexOutOfBoundsException();
        }
    }
    
    public final int toCode() {
        switch (this) {
        case Notice:
            return 1;
        case Help:
            return 2;
        }
        return 1;
    }
}
