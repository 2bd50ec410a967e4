/*
 * Filters messages by one process-wide threshold before passing them to android.util.Log. Each
 * method compares logLevel with its own Android priority (VERBOSE 2 up to ERROR 6) and writes only
 * when logLevel is not above it. setLogLevel is the only place that changes the threshold.
 */
package cn.com.talletia.android.common.log;

/**
 * Log facade over android.util.Log. Messages below the level set by {@link #setLogLevel(String)}
 * are dropped; every level is written until a level is set.
 */
public final class Log {

	private static int logLevel = android.util.Log.VERBOSE;

	private Log() {
	}

	/**
	 * @param level VERBOSE, DEBUG, INFO, WARN or ERROR (or its first letter), any case; other
	 *              values leave the level as it is
	 */
	public static void setLogLevel(String level) {
		// Null or empty input leaves the current level unchanged.
		if (level == null || level.length() == 0) {
			return;
		}
		// Only the first non-blank character counts: " info" and "I" both select INFO, and
		// "Warning" selects WARN. After setLogLevel("w"), calls to v, d and i are dropped while w
		// and e are still written.
		switch (Character.toUpperCase(level.trim().charAt(0))) {
		case 'V': logLevel = android.util.Log.VERBOSE; break;
		case 'D': logLevel = android.util.Log.DEBUG; break;
		case 'I': logLevel = android.util.Log.INFO; break;
		case 'W': logLevel = android.util.Log.WARN; break;
		case 'E': logLevel = android.util.Log.ERROR; break;
		default: break;
		}
	}

	public static void v(String tag, String msg) {
		if (logLevel <= android.util.Log.VERBOSE) {
			// String.valueOf makes a null msg appear as "null".
			android.util.Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (logLevel <= android.util.Log.DEBUG) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg, Throwable t) {
		if (logLevel <= android.util.Log.DEBUG) {
			android.util.Log.d(tag, String.valueOf(msg), t);
		}
	}

	public static void i(String tag, String msg) {
		if (logLevel <= android.util.Log.INFO) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg, Throwable t) {
		if (logLevel <= android.util.Log.INFO) {
			android.util.Log.i(tag, String.valueOf(msg), t);
		}
	}

	public static void w(String tag, String msg) {
		if (logLevel <= android.util.Log.WARN) {
			android.util.Log.w(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg, Throwable t) {
		if (logLevel <= android.util.Log.WARN) {
			android.util.Log.w(tag, String.valueOf(msg), t);
		}
	}

	public static void e(String tag, String msg) {
		if (logLevel <= android.util.Log.ERROR) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable t) {
		if (logLevel <= android.util.Log.ERROR) {
			android.util.Log.e(tag, String.valueOf(msg), t);
		}
	}
}
