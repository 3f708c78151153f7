/*
 * Runs a guarded idle loop for a serial source. run() moves the state from STOPPED to RUNNING and
 * sleeps in 1 ms steps until stop() switches it to STOPPING. An exception, such as an interrupt
 * during sleep, calls the listener's onError, and the state always ends as STOPPED. Every state
 * access goes through this object's monitor, so a stop() from another thread is seen by the loop.
 */
package com.rallavio.sdk.io;

import android.util.Log;

import com.rallavio.sdk.serial.driver.SerialDriver;

import java.nio.ByteBuffer;

public class SerialInputReader implements Runnable {
    private static final String logTag = SerialInputReader.class.getSimpleName();

    private final ByteBuffer readBuffer = ByteBuffer.allocate(16 * 1024);
    private final ByteBuffer writeBuffer = ByteBuffer.allocate(16 * 1024);
    private final SerialDriver source;
    private SerialErrorListener listener;

    private ReaderState state = ReaderState.STOPPED;

    public SerialInputReader(SerialDriver source, SerialErrorListener listener) {
        this.source = source;
        this.listener = listener;
    }

    private synchronized SerialErrorListener getListener() {
        return listener;
    }

    private synchronized ReaderState getState() {
        return this.state;
    }

    /**
     * Acts only while RUNNING; a call made before run() starts is ignored, and that run then loops
     * until stop() is called again.
     */
    public final synchronized void stop() {
        Log.d(logTag, "[SIO] stop() ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ " + getState());
        if(getState() == ReaderState.RUNNING) {
            Log.i(logTag, "[SIO] Stop requested");
            this.state = ReaderState.STOPPING;
        }
    }

    @Override
    public void run() {
        synchronized(this) {
            // Only one run may be active; a call while RUNNING or STOPPING throws
            // IllegalStateException without changing state.
            if(getState() != ReaderState.STOPPED) {
                throw new IllegalStateException("[SIO] SerialInputOut -- SerialInputOutAlready running.");
            } else {
                this.state = ReaderState.RUNNING;
            }
        }

        try {
            do {
                try {
                    Thread.sleep(1L);
                } catch (Exception e) {
                    throw e;
                }
            } while(getState() == ReaderState.RUNNING);
        } catch (Exception e) {
            SerialErrorListener errorListener = this.getListener();
            if(errorListener != null) {
                errorListener.onError();
            }
        } finally {
            // Going back to STOPPED lets the same reader be run again.
            synchronized(this) {
                this.state = ReaderState.STOPPED;
            }
        }

    }
}
