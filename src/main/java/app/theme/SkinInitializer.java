/*
 * Starts a background task through Bolts that syncs the ad configuration and returns null.
 * callInBackground returns at once, so initSkin never waits for the sync.
 */
package app.theme;

import android.content.Context;

import java.util.concurrent.Callable;

import bolts.Task;

public class SkinInitializer {

    public static void initSkin(final Context context) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                AdConfigLoader.syncConfig();
                // the process checks are made, but their results are not used
                if (ProcessUtils.isMainProcess(context, null)) {
                }
                if (ProcessUtils.isMainProcess(context, "skin")) {
                }

                return null;
            }
        });
    }
}
