package com.minobex.util;

import android.util.Log;

/**
 * Memory use log. The message text was stripped from the callers, so each call logs only its
 * own name.
 */
public final class MemLogger {

	private static final String TAG = "MemLogger";

	private MemLogger() {
	}

	public static void trace() { Log.v(TAG, "trace"); }
	public static void debug() { Log.d(TAG, "debug"); }
}
