/*
 * Process-wide singleton that sends string and int preference calls to one of two stores. The
 * store is chosen once at construction: MainProcessPrefs when ProcessUtils reports the main
 * process, SkinPrefs otherwise. It holds the application context, not the context passed in.
 */
package app.theme;

import android.content.Context;

public class ProcessPrefsRouter {
    private static volatile ProcessPrefsRouter instance;
    private Context appContext;
    /**
     * After construction mode is always MODE_MAIN or MODE_SKIN, and any value other than MODE_MAIN
     * routes to SkinPrefs.
     */
    private int mode = 0; // 0: unset, 1: main process, 2: skin process
    private int MODE_MAIN = 1 << 0;
    private int MODE_SKIN = 1 << 1;

    /**
     * Double-checked locking on the volatile field creates a single instance. The first caller's
     * context decides the mode; context arguments passed after that are ignored.
     */
    public static ProcessPrefsRouter getInstance(Context context) {
        if (instance == null) {
            synchronized (ProcessPrefsRouter.class) {
                if (instance == null) {
                    instance = new ProcessPrefsRouter(context);
                }
            }
        }
        return instance;
    }

    public ProcessPrefsRouter(Context context) {
        if (ProcessUtils.isMainProcess(context, null)) {
            mode = MODE_MAIN;
        } else {
            mode = MODE_SKIN;
        }
        appContext = context.getApplicationContext();
    }

    public String getString(String key, String def) {
        if (mode == MODE_MAIN) {
            return MainProcessPrefs.getString3(appContext, key, def);
        } else {
            return SkinPrefs.getString5(appContext, key, def);
        }
    }

    public void putString(String key, String value) {
        if (mode == MODE_MAIN) {
            MainProcessPrefs.putString3(appContext, key, value);
        } else {
            SkinPrefs.putString5(appContext, key, value);
        }
    }

    public int getInt(String key, int def) {
        if (mode == MODE_MAIN) {
            return MainProcessPrefs.getInt3(appContext, key, def);
        } else {
            return SkinPrefs.getInt5(appContext, key, def);
        }
    }

    public void putInt(String key, int value) {
        if (mode == MODE_MAIN) {
            MainProcessPrefs.putInt3(appContext, key, value);
        } else {
            SkinPrefs.putInt5(appContext, key, value);
        }
    }
}
