/*
 * Called by SerialInputReader when its run loop ends through an exception, such as an interrupted
 * sleep.
 */
package com.rallavio.sdk.io;

public interface SerialErrorListener {
    void onError();
}
