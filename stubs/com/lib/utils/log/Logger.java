// Stand-in for the logger of the com.lib.utils helper library (not served): logs to android.util.Log.
package com.lib.utils.log;

import android.util.Log;

/**
 * Writes log lines.
 */
public class Logger {

    private static final String TAG = "Logger";

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
