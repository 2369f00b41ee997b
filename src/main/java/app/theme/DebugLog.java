/*
 * Writes debug, info and error logs only while TestConfig.testMode is on, and reads that flag
 * again on every call.
 */
package app.theme;

import android.util.Log;

public class DebugLog {

    public static boolean isDebug() {
        return TestConfig.testMode;
    }

    public static void logDebug(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, formatMessage(tag, msg));
        }
    }

    public static void logInfo(String tag, String msg) {
        if (isDebug()) {
            Log.i(tag, formatMessage(tag, msg));
        }
    }

    public static void logError(String tag, String msg) {
        if (isDebug()) {
            Log.e(tag, formatMessage(tag, msg));
        }
    }

    private static String formatMessage(String tag, String msg) {
        // The tag appears twice in the output, once as the log tag and once as a prefix. For
        // example, tag A with msg x logs "[A] x".
        return "[" + tag + "] " + msg;
    }
}
