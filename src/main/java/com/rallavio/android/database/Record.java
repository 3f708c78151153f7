package com.rallavio.android.database;

/**
 * The Interface Record.
 */
public interface Record {

}
