package app.theme;

import android.app.Application;

/**
 * Hook that SimejiApplication.attachBaseContext calls once the base context is attached. The app
 * runs from a single dex on the platforms it supports, so there is no MultiDex installation or
 * other base-context work to do here.
 */
public class BaseContextInitializer {

    public static void init(Application application) {
    }
}
