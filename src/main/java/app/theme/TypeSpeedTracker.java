package app.theme;

import android.os.SystemClock;

/**
 * Times one typing session (from the keyboard's KEY_START to KEY_FINISH event) and logs its speed
 * in keys per minute. Tracking runs only in test mode.
 */
public class TypeSpeedTracker {

    private static final String TAG = "TypeSpeedTracker";

    private final long startTime;
    private int keyCount;
    private long lastKeyTime;

    public TypeSpeedTracker() {
        startTime = SystemClock.uptimeMillis();
    }

    public static boolean isTrackingEnabled() {
        return TestConfig.testMode;
    }

    public void onKeyTyped() {
        keyCount++;
        lastKeyTime = SystemClock.uptimeMillis();
    }

    /** Keys per minute between the session start and the last key, or 0 without keys. */
    public float getKeysPerMinute() {
        long elapsed = lastKeyTime - startTime;
        if (keyCount == 0 || elapsed <= 0) {
            return 0f;
        }
        return keyCount * 60000f / elapsed;
    }

    public void finish() {
        KeyboardLog.logDebugTagged(TAG, "keys: " + keyCount + ", keys per minute: " + getKeysPerMinute());
    }
}
