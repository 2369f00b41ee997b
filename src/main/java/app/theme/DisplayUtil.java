package app.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.simeji.IMEManager;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class DisplayUtil {

    static final Random random = new Random();
    /**
     * Both sizes are computed once at class load, so IMEManager.app must be set before this class
     * is first used. Later rotation does not change them.
     */
    public static final int screenWidth = getScreenWidth();
    public static final int screenHeight = getScreenHeight();
    private static final Map<String, Float> deviceScales = new TreeMap<>();
    private static final Map<String, Float> sizeScales = new TreeMap<>();


    /**
     * Scale overrides per device model and per screen resolution.
     */
    static {
        // Model overrides are checked before resolution overrides.
        deviceScales.put("Nexus 5X", 2.93f);
        deviceScales.put("Nexus 6P", 3.87f);
        deviceScales.put("C2105", 1.3f);

        // Both orders are listed because width and height swap with orientation.
        sizeScales.put("480*800", 1.3f);
        sizeScales.put("800*480", 1.3f);

    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return An int value to represent px equivalent to dp depending on device density, rounded
     */
    public static int dpToPx(Context context, float dp){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncation rounds positive values half up, e.g. 10dp at density 2.625
        // gives 26.75, then 26.
        return (int) (TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics) + 0.5f);
    }

    public static int dpToPxForDevice(Context context, float dp) {
        Float scale = getDeviceScale(context);
        if (scale == null) {
            return dpToPx(context, dp);
        } else {
            // Rounding is symmetric about zero, e.g. 3dp at 2.93 gives 9.29, then 9; -3dp gives
            // -9.29, then -9.
            return (int) (dp * scale + (dp >= 0 ? 0.5f : -0.5f));
        }
    }

    /**
     * Null means no override, so callers fall back to system density.
     */
    private static Float getDeviceScale(Context context) {
        try {
            String model = Build.MODEL;
            Float scale = deviceScales.get(model);
            if (scale != null)
                return scale;

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            String size = metrics.widthPixels + "*" + metrics.heightPixels;
            scale = sizeScales.get(size);
            return scale;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean hasDeviceScale() {
        return getDeviceScale(IMEManager.app) != null;
    }

    /**
     * This method converts scale independent pixels to device specific pixels.
     *
     * @param sp A value in sp unit. Which we need to convert into px
     * @param context Context to get resources and device specific display metrics
     * @return An int value to represent px equivalent to sp value, rounded
     */
    public static int spToPx(Context context, float sp){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics) + 0.5f);
    }

    /**
     * This method converts device specific pixels to scale independent pixels.
     *
     * @param px A value in px (pixels) unit. Which we need to convert into sp
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent sp equivalent to px value
     */
    public static float pxToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px A value in px (pixels) unit. Which we need to convert into dp
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent dp equivalent to px value
     */
    public static float pxToDp(Context context, float px){
        float density = context.getResources().getDisplayMetrics().density;
        return px / density;
    }

    /**
     * Returns 0 for null or unparsable input.
     */
    public static float parseFloatSafe(String string) {
        float safe = 0;
        try {
            safe = Float.valueOf(string);
        } catch (Exception e) {
        }

        return safe;
    }

    public static Integer parsePercent(String string, int parentWidth, int parentHeight) {
        // "50%p" does not end with "%", so the two branches never overlap.
        if (string.endsWith("%")) {
            float pc = parseFloatSafe(string.substring(0, string.length() - 1));
            // Percent of the parent width, e.g. "25%" with width 1080 gives 270; "10%p" with
            // height 1920 gives 192.
            return Math.round(pc * parentWidth / 100.0f);
        } else if (string.endsWith("%p")) {
            float pc = parseFloatSafe(string.substring(0, string.length() - 2));
            return Math.round(pc * parentHeight / 100.0f);
        } else {
            return null;
        }
    }

    public static int getScreenWidth() {
        android.view.WindowManager mWindowManager = (android.view.WindowManager) IMEManager.app.getSystemService(Context.WINDOW_SERVICE);
        if (mWindowManager == null) return 0;
        Display display = mWindowManager.getDefaultDisplay();
        Point size0 = new Point();
        if (display != null) {
            try {
                // The real size includes system decorations. When it is unavailable, the display
                // width without them is used.
                display.getRealSize(size0);
            } catch (NoSuchMethodError e) {
                // non-realSize
                size0.x = display.getWidth();
            }
            return size0.x;
        }
        return 0;
    }

    public static int getScreenHeight() {
        android.view.WindowManager mWindowManager = (android.view.WindowManager) IMEManager.app.getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        Point size0 = new Point();
        try {
            display.getRealSize(size0);
        } catch (NoSuchMethodError e) {
            // non-realSize
            size0.y = display.getHeight();
        }
        return size0.y;

    }

    public static boolean isLandscape(Context context) {
        Configuration cfg = context.getResources().getConfiguration();
        return cfg != null && cfg.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    public static boolean isLargeScreen() {
        // Any size class at or above large counts, which includes xlarge.
        return (IMEManager.app.getResources().getConfiguration().screenLayout
           & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
