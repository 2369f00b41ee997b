/*
 * Reads the platform's internal status_bar_height dimension by reflection and converts it to
 * pixels with the context's resources, returning 0 if any step throws.
 */
package app.theme;

import android.content.Context;

public class StatusBarUtil {
    private static final String TAG = StatusBarUtil.class.getSimpleName();

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimenInstance = dimenClass.newInstance();
            // The field holds a resource id, and toString plus parseInt turn the boxed value into
            // an int.
            int resId = Integer.parseInt(dimenClass.getField("status_bar_height")
                    .get(dimenInstance).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusBarHeight;
    }
}
