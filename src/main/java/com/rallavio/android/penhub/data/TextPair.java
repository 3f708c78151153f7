/*
 * Mutable holder for two strings; both start as null.
 */
package com.rallavio.android.penhub.data;

public final class TextPair {
    public String first;
    public String second;
}
