package com.minobex.util;

/**
 * Measures the time between start() and stop() in milliseconds.
 */
public final class Stopwatch {

	private long startTime;
	private long stopTime;
	private boolean running;

	public void start() {
		startTime = now();
		running = true;
	}

	public void stop() {
		stopTime = now();
		running = false;
	}

	/** Milliseconds from start() to stop(), or to now while still running. */
	public long elapsed() {
		long end = running ? now() : stopTime;
		return end - startTime;
	}

	private static long now() {
		return System.nanoTime() / 1000000L;
	}

	@Override
	public String toString() {
		return elapsed() + " ms";
	}
}
