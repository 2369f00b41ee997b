/*
 * Decides whether the keyboard shimmers on its next draw when a theme from a package is applied,
 * and keeps a per-package flag in preferences recording whether it was ever applied.
 */
package app.theme;

import android.app.Application;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.inputview.KeyboardRegion;

public class ThemeApplyHelper {


    public static void applyTheme(String pkg, int theme_source) {
        Application application = IMEManager.app;
        String key = "key_theme_applied_" + pkg;
        boolean applied = MultiProcessPrefs.getBoolean(application, key, false);
        if (!applied) {
            KeyboardRegion.requestShimmerOnNextDraw();
            MultiProcessPrefs.putBoolean(application, key, true);
            return;
        }
        // After the first application, only sources 2 and 4 trigger the shimmer.
        switch (theme_source) {

            default:
                return;
            case 2:
            case 4:
                KeyboardRegion.requestShimmerOnNextDraw();
                return;
        }
    }
}
