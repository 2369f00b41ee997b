package app.theme;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Once-guard for SimejiApplication.onCreate. Held in memory only, so every new process (and every
 * new Application object) initializes again; it is never persisted.
 */
public class InitStateChecker {

    /** The application whose start-up already ran in this process. */
    private static WeakReference<Context> initializedApp;

    public static synchronized boolean isInitialized(Context context) {
        return initializedApp != null && initializedApp.get() == appOf(context);
    }

    public static synchronized void markInitialized(Context context) {
        initializedApp = new WeakReference<>(appOf(context));
    }

    private static Context appOf(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
