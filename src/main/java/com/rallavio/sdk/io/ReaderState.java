/*
 * States of SerialInputReader: run() goes from STOPPED to RUNNING, stop() sets STOPPING, and run()
 * returns to STOPPED.
 */
package com.rallavio.sdk.io;

enum ReaderState {
    STOPPED,
    RUNNING,
    STOPPING;
}
