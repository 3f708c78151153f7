/*
 * Marker interface with no methods, so any class can implement it.
 */
package com.rallavio.android.dialog;

public interface ConnectionCallback {
}
