/*
 * Forwards verbose and debug messages to android.util.Log under the caller's tag.
 */
package totem.util;

import android.util.Log;

/**
 * Log shorthands.
 */
public class LogUtils {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
