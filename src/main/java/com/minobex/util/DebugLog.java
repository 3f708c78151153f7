package com.minobex.util;

import android.util.Log;

/**
 * Debug log of loading and writing. The message text was stripped from the callers, so each
 * call logs only its own name.
 */
public final class DebugLog {

	private static final String TAG = "DebugLog";

	private DebugLog() {
	}

	public static void logWrite() { Log.d(TAG, "logWrite"); }
	public static void logCancel() { Log.d(TAG, "logCancel"); }
	public static void logLoad() { Log.d(TAG, "logLoad"); }
}
