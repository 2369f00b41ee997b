/*
 * Logs debug, info, error and verbose messages under one fixed log tag, adding the caller's tag as
 * a bracketed prefix, and only while DEBUG is true.
 */
package app.theme;

import android.util.Log;

public class KeyboardLog {

    /**
     * A boxed copy of TestConfig.testMode, taken once when the class initializes, unlike DebugLog,
     * which reads the flag on every call.
     */
    public static final Boolean DEBUG = TestConfig.testMode;

    private static final String LOG_TAG = "fun_keyboard";

    /**
     * Unlike the other methods, this one adds no bracketed tag prefix.
     */
    public static void logDebug(String log) {
        if (DEBUG) {
            Log.d(LOG_TAG, log);
        }
    }

    /**
     * Returns the byte count from Log when it logs, or 0 when DEBUG is off; the other
     * int-returning methods behave the same way.
     */
    public static int logDebugTagged(String tag, String log) {
        if (DEBUG) {
            return Log.d(LOG_TAG, "[" + tag + "]" + log);
        }
        return 0;
    }

    public static int logDebugWithThrowable(String tag, String log, Throwable throwable) {
        if (DEBUG) {
            return Log.d(LOG_TAG, "[" + tag + "]" + log, throwable);
        }
        return 0;
    }

    public static void logInfo(String tag, String log) {
        if (DEBUG) {
            Log.i(LOG_TAG, "[" + tag + "]" + log);
        }
    }

    public static void logError(String tag, String log) {
        if (DEBUG) {
            Log.e(LOG_TAG, "[" + tag + "]" + log);
        }
    }

    public static int logErrorWithThrowable(String tag, String log, Throwable throwable) {
        if (DEBUG) {
            return Log.e(LOG_TAG, "[" + tag + "]" + log, throwable);
        }
        return 0;
    }

    public static int logVerbose(String tag, String log) {
        if (DEBUG) {
            return Log.v(LOG_TAG, "[" + tag + "]" + log);
        }
        return 0;
    }
}
