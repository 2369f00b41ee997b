/*
 * Reports whether this app's keyboard is enabled and set as the default input method in system
 * settings, and opens the system's keyboard picker. getImeStatus first checks the enabled list
 * from InputMethodManager, then the secure default-input-method setting. Both checks match on this
 * app's package name only.
 */
package app.theme;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * State of this app's keyboard in the system's input-method settings.
 */
public class InputMethodUtils {

    /**
     * 0 = not enabled, 1 = enabled but not current, 2 = enabled and current.
     */
    public static int getImeStatus(Context context, InputMethodManager imm) {
        // Enablement is checked first, so a keyboard that is the default but not in the enabled
        // list still reports 0.
        if (!isImeEnabled(context, imm)) {
            return 0;
        }
        return isImeCurrent(context) ? 2 : 1;
    }

    public static boolean isImeEnabled(Context context, InputMethodManager imm) {
        if (imm == null) {
            // A null manager argument is replaced by the system service.
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        List<InputMethodInfo> enabled = imm.getEnabledInputMethodList();
        if (enabled == null) {
            return false;
        }
        String pkg = context.getPackageName();
        for (InputMethodInfo info : enabled) {
            // Any input method from this package counts, whatever its service class.
            if (pkg.equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isImeCurrent(Context context) {
        String current = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        if (TextUtils.isEmpty(current)) {
            return false;
        }
        // The setting holds "package/service class".
        int slash = current.indexOf('/');
        // For example, "a.b/a.b.Ime" gives "a.b"; a value with no slash is compared whole.
        String pkg = slash >= 0 ? current.substring(0, slash) : current;
        return context.getPackageName().equals(pkg);
    }

    public static void showImePicker(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showInputMethodPicker();
        }
    }
}
