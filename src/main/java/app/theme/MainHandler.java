/*
 * Holds one Handler bound to the main looper, created once when the class loads, so work posted to
 * it runs on the main thread.
 */
package app.theme;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

    private static Handler handler;

    static {
        handler = new Handler(Looper.getMainLooper());
    }

    public static Handler getHandler() {
        return handler;
    }
}
