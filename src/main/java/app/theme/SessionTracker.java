package app.theme;

import android.os.SystemClock;

/**
 * Times the typing session in one app: from the input view's start for an editor to the end of
 * that view, and logs the app's package with the session's length.
 */
public class SessionTracker {

    private static final String TAG = "SessionTracker";
    private static final SessionTracker INSTANCE = new SessionTracker();

    private String packageName;
    private long startTime = -1;

    public static SessionTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void startSession(String packageName) {
        this.packageName = packageName;
        this.startTime = SystemClock.elapsedRealtime();
    }

    /** Ends the running session; without one it does nothing. */
    public synchronized void endSession() {
        if (startTime < 0) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - startTime;
        KeyboardLog.logDebugTagged(TAG, "session in " + packageName + ": " + duration + " ms");
        startTime = -1;
        packageName = null;
    }
}
