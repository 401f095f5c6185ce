/*
 * Thin static wrappers over android.util.Log at the debug, info, verbose and error levels. Each
 * message passes through String.valueOf, so a null message is logged as "null" instead of
 * throwing.
 */
package c.mpayments.android.util;

import android.util.Log;

/**
 * Logging of the library through android.util.Log. Messages without a tag of their own use TAG.
 */
public final class Logger {

	public static final String TAG = "mpayments-android";

	/**
	 * The private constructor keeps the class static-only.
	 */
	private Logger() {
	}

	public static void debug(String message) {
		debug(message, TAG);
	}

	public static void debug(String message, String tag) {
		Log.d(tag, String.valueOf(message));
	}

	public static void log(String message) {
		log(message, TAG);
	}

	public static void log(String message, String tag) {
		Log.i(tag, String.valueOf(message));
	}

	public static void info(String message, String tag) {
		Log.i(tag, String.valueOf(message));
	}

	public static void verbose(String message) {
		Log.v(TAG, String.valueOf(message));
	}

	public static void trace(String message) {
		Log.v(TAG, String.valueOf(message));
	}

	public static void error(String message, String tag) {
		Log.e(tag, String.valueOf(message));
	}

	public static void error(Throwable t) {
		// The throwable's string form becomes the message, and Log also prints its stack trace.
		Log.e(TAG, String.valueOf(t), t);
	}

	public static void logException(Throwable t) {
		Log.e(TAG, String.valueOf(t), t);
	}
}
