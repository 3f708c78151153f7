package com.minobex.util;

import android.os.SystemClock;

/**
 * Measures the time between start() and stop() in milliseconds.
 */
public final class Stopwatch {

	private long startTime;
	private long stopTime;
	private boolean running;

	public void start() {
		startTime = SystemClock.elapsedRealtime();
		running = true;
	}

	public void stop() {
		stopTime = SystemClock.elapsedRealtime();
		running = false;
	}

	/** Milliseconds from start() to stop(), or to now while still running. */
	public long elapsed() {
		long end = running ? SystemClock.elapsedRealtime() : stopTime;
		return end - startTime;
	}

	@Override
	public String toString() {
		return elapsed() + " ms";
	}
}
