/*
 * Counts the activities that are currently started, using application lifecycle callbacks, to
 * decide whether the app is in the foreground. Listeners are notified only when that count crosses
 * zero. registerLifecycle must run before isForeground or the listener notifications mean
 * anything. Each call to it registers another callback set that updates the same static counters.
 * The most recently resumed activity is kept weakly in currentActivity.
 */
package app.theme;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.baidu.simeji.SimejiApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Track if we're in foreground, lifecycle related.
 */
public class ForegroundTracker {

    /**
     * Number of activities started and not yet stopped; isForeground is true while this is above
     * zero.
     */
    private static int startedCount = 0;
    /**
     * Number of activities created and not yet destroyed.
     */
    private static int activityCount = 0;

    /**
     * Null entries are skipped when notifying.
     */
    private static List<ForegroundListener> listeners = new ArrayList<>();

    private static void logLifecycle(String where, Activity activity) {
        if (DebugLog.isDebug()) {
            String s = ForegroundTracker.isForeground() ? "我在前台" : "我在后台";
            DebugLog.logInfo("ForegroundChecker",
                    "[" + where + "](" + activity.getLocalClassName() + ")" + s + "(" + startedCount + ")");
        }
    }

    private static void notifyListeners(boolean in) {
        for (ForegroundListener foregroundListener : listeners) {
            if (foregroundListener != null) {
                foregroundListener.onForegroundChanged(in);
            }
        }
    }

    /**
     * The post-increment compares the old value, so only the step from 0 to 1, when the first
     * activity starts, notifies true.
     */
    private static void onActivityForeground() {
        if (startedCount++ == 0) {
            notifyListeners(true);
        }
    }

    private static void onActivityBackground() {
        // Only the step from 1 to 0 notifies false. A stop without a matching start drives the
        // count to -1, which is logged as an error.
        if (startedCount-- == 1) {
            notifyListeners(false);
        }
        if (startedCount <= -1) {
            DebugLog.logError("ForegroundChecker", "ERROR: foreground is negative(" + startedCount + ")!");
        }
    }
    /**
     * Held weakly so that keeping the last resumed activity does not stop it from being collected.
     * It is null when the current activity has been paused.
     */
    public static WeakReference<Activity> currentActivity ;

    public static void registerLifecycle() {
        SimejiApplication.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                logLifecycle("onActivityCreated", activity);
                activityCount++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The count is updated before logging, so the log line shows the new foreground
                // state.
                onActivityForeground();
                logLifecycle("onActivityStarted", activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                logLifecycle("onActivityResumed", activity);
                currentActivity=new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                logLifecycle("onActivityPaused", activity);
                // Cleared only if the paused activity is still the current one, so a late pause of
                // an older activity does not clear a newer one.
                if (currentActivity != null && activity.equals(currentActivity.get())){
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                onActivityBackground();
                logLifecycle("onActivityStopped", activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                logLifecycle("onActivitySaveInstanceState", activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                logLifecycle("onActivityDestroyed", activity);
                activityCount--;
            }
        });
    }

    public static boolean isForeground() {
        return startedCount > 0;
    }

    public interface ForegroundListener {
        void onForegroundChanged(boolean foreground);
    }
}
