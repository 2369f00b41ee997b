package app.theme;

import android.os.Bundle;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Named debug timers. While enabled, startTimer notes the start of a named timer and endTimer
 * logs the time elapsed since then; while disabled both do nothing.
 */
public class TimeTracker {
    private static final String TAG = "TimeTracker";

    public static boolean enabled;

    private static final Map<String, Long> startTimes = new HashMap<>();

    public static void startTimer(String name, Bundle args) {
        if (!enabled || name == null) {
            return;
        }
        synchronized (startTimes) {
            startTimes.put(name, SystemClock.elapsedRealtime());
        }
    }

    /**
     * A timer that was never started (or already ended) is ignored.
     */
    public static void endTimer(String name, Bundle args) {
        if (!enabled || name == null) {
            return;
        }
        Long start;
        synchronized (startTimes) {
            start = startTimes.remove(name);
        }
        if (start != null) {
            long elapsed = SystemClock.elapsedRealtime() - start;
            DebugLog.logDebug(TAG, name + " " + elapsed + "ms" + (args != null ? " " + args : ""));
        }
    }
}
