package app.theme;

/**
 * Debug log of the one-key login code.
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        KeyboardLog.logDebugTagged(tag, msg);
    }
}
