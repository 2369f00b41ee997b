/*
 * Small stateless helpers for display metrics, toasts and package version lookup; each one takes a
 * Context.
 */
package app.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

public class DisplayUtils {
    private static final String TAG = DisplayUtils.class.getSimpleName();
    
    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example, 10
     * dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dpToPx(Context ctx, int dp) {
        // Get the screen's density scale
        float scale = getDensity(ctx);
        // Convert the dps to pixels, based on density scale
        return (int) (dp * scale + 0.5f);
    }
    
    /**
     * If reading the default display's metrics fails for any reason, such as a missing window
     * service, density falls back to 1, so dp maps one to one to px.
     */
    public static float getDensity(Context ctx) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            return metrics.density;
        } catch (Exception e) {
            return 1f;
        }
    }
    
    /**
     * Unlike getDensity, this method has no fallback, so any exception from the window service
     * lookup reaches the caller.
     */
    public static Point getScreenSize(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);        
        return size;
    }

    public static void showToast(Context ctx, String msg) {
        // The application context is passed to the toast instead of the caller's context.
        Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(Context ctx, int msgResId) {
        Toast.makeText(ctx.getApplicationContext(), msgResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns 0 when the package is not installed, so callers cannot tell an absent package from
     * one whose version code is 0.
     */
    public static int getVersionCode(Context ctx, String pkg) {
        int code = 0;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(pkg, 0);
            code = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return code;
    }
}
