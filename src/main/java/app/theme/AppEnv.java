package app.theme;

import android.content.Context;

/**
 * Environment constants handed over at start-up: the service base address, the debug flag and
 * the app's icon and name resources.
 */
public class AppEnv {

    private static Context appContext;
    private static String baseUrl;
    private static boolean debug;
    private static int iconRes;
    private static int appNameRes;

    public static void init(Context context, String baseUrl, boolean debug, int iconRes, int appNameRes) {
        AppEnv.appContext = context.getApplicationContext();
        AppEnv.baseUrl = baseUrl;
        AppEnv.debug = debug;
        AppEnv.iconRes = iconRes;
        AppEnv.appNameRes = appNameRes;
    }
}
