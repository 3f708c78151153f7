/*
 * Static methods that write to the Android log under the one tag "ErrorReporter", each using its
 * own method name as the message. The five error-named methods go through errorLine at error
 * priority. Most of the rest go through debugLine at debug priority, while i and verbose call Log
 * directly. No state is kept between calls.
 */
package com.minobex.util;

import android.util.Log;

/**
 * Log calls of the library. Their message text was stripped from the callers, so each call
 * logs only its own name under a fixed tag.
 */
public final class ErrorReporter {

	private static final String TAG = "ErrorReporter";

	private ErrorReporter() {
	}

	/**
	 * Shared by the debug-priority methods below, so each of them differs only in the name it
	 * writes.
	 */
	private static void debugLine(String name) {
		Log.d(TAG, name);
	}

	/**
	 * Shared by report, error, logError, logException and logMissingDocument, which log at error
	 * priority.
	 */
	private static void errorLine(String name) {
		Log.e(TAG, name);
	}

	public static void report() { errorLine("report"); }
	public static void error() { errorLine("error"); }
	public static void logError() { errorLine("logError"); }
	public static void logException() { errorLine("logException"); }
	public static void logMissingDocument() { errorLine("logMissingDocument"); }

	public static void trace() { debugLine("trace"); }
	public static void log() { debugLine("log"); }
	public static void logConfiguration() { debugLine("logConfiguration"); }
	public static void pause() { debugLine("pause"); }
	public static void debug() { debugLine("debug"); }
	public static void d() { debugLine("d"); }
	/**
	 * i and verbose skip debugLine and log at info and verbose priority, so filtering by priority
	 * separates them from the debug lines.
	 */
	public static void i() { Log.i(TAG, "i"); }
	public static void verbose() { Log.v(TAG, "verbose"); }
	public static void checkpoint() { debugLine("checkpoint"); }
	public static void logEnter() { debugLine("logEnter"); }
	public static void logExit() { debugLine("logExit"); }
	public static void logDebug() { debugLine("logDebug"); }
	public static void logTrace() { debugLine("logTrace"); }
	public static void logScroll() { debugLine("logScroll"); }
	public static void logTap() { debugLine("logTap"); }
	public static void logZoom() { debugLine("logZoom"); }
	public static void traceBegin() { debugLine("traceBegin"); }
	public static void traceEnd() { debugLine("traceEnd"); }
	public static void traceEnter() { debugLine("traceEnter"); }
	public static void tracePlaybackStart() { debugLine("tracePlaybackStart"); }
	public static void traceSeek() { debugLine("traceSeek"); }
	public static void traceSync() { debugLine("traceSync"); }
}
