/*
 * Process-wide holder of the active SkinTheme and of listeners told about theme changes.
 * applyCurrentTheme builds a preset, package-based or file-based theme from the stored type and
 * id, and falls back to the preset white theme when none can be built or the result is invalid.
 * setTheme then unloads the old theme, loads the new one if needed and notifies every listener.
 */
package app.theme;

import android.content.Context;

import com.baidu.simeji.IMEManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme Manager
 */
public class ThemeManager {
    private static volatile ThemeManager instance;
    private SkinTheme currentTheme;

    public interface ThemeListener {
        void onThemeChanged2(SkinTheme theme);
    }

    private List<ThemeListener> listeners;

    private ThemeManager() {
        listeners = new ArrayList<ThemeListener>();
    }

    /**
     * Double-checked locking on a volatile field creates exactly one instance lazily across
     * threads.
     */
    public static ThemeManager getInstance() {
        if (null == instance) {
            synchronized (ThemeManager.class) {
                if (null == instance) {
                    instance = new ThemeManager();
                }
            }
        }

        return instance;
    }

    public synchronized void setTheme(SkinTheme theme) {
        // Setting the same instance again does nothing and sends no notification; setting null
        // still unloads the old theme and notifies listeners with null.
        if (currentTheme == theme) {
            return;
        }

        if (currentTheme != null) {
            currentTheme.unload();
        }

        currentTheme = theme;
        if (theme != null && !theme.isLoaded()) {
            theme.load();
        }

        notifyListeners();
    }

    public synchronized void addListener(ThemeListener listener, boolean needNotify) {
        listeners.add(listener);

        if (needNotify) {
            // Lets a new listener get the current theme at once, which is null before any theme is
            // set.
            listener.onThemeChanged2(currentTheme);
        }
    }

    public synchronized void removeListener(ThemeListener listener) {
        listeners.remove(listener);
    }

    public synchronized void notifyListeners() {
        // Callbacks run while this manager's lock is held.
        for (ThemeListener listener : listeners) {
            listener.onThemeChanged2(currentTheme);
        }
    }

    public void applyCurrentTheme(Context app) {
        MultiProcessPrefs.putBoolean(app, "key_need_change_theme", false);
        MultiProcessPrefs.putInt(app, "key_change_theme_source", 0);
        SkinTheme theme = loadCurrentTheme(app);
        // An invalid theme also has the white ThemeOption applied, while a theme that could not be
        // built at all falls back to white without that step.
        if (theme != null && !theme.isValid()) {//Invalid theme: fall back to the white theme
            ThemeOption option = new ThemeOption("white", 0, 0, 0, "");
            option.apply(app, 0);
            setTheme(createTheme(app, "white"));
        } else if (theme == null) {
            setTheme(createTheme(app, "white"));
        } else {
            setTheme(theme);
        }
    }

    @Deprecated
    public SkinTheme getCurrentTheme() {
        return currentTheme;
    }

    public void release() {
        // Unloads and clears the theme without notifying listeners.
        currentTheme.unload();
        currentTheme = null;
    }

    public SkinTheme createTheme(Context context, String name) {
        return new PresetTheme(context, name);
    }

    private SkinTheme createPairTheme(Context context, String packageName, String id) {
        return new ApkTheme(context, packageName, id);
    }

    private SkinTheme createFileTheme(Context context, String name) {
        return new FileTheme(context, name);
    }


    private SkinTheme loadCurrentTheme(Context context) {
        // The defaults are type 1 and id white, so with nothing stored the preset white theme is
        // built.
        int type = MultiProcessPrefs.getInt(context, "key_current_theme_type", 1);
        String id = MultiProcessPrefs.getString(context, "key_current_theme_id", "white");

        SkinTheme theme = null;
        switch (type) {
            case 2:
                String[] strings = ColonPairUtils.split(id);
                // A package-based id must split into exactly two parts, used as package name and
                // theme id; otherwise no theme is built.
                if (strings.length == 2) {
                    theme = createPairTheme(context, strings[0], strings[1]);
                }
                break;
            case 3:
                // A file theme is created only when its folder exists under the gallery skin root.
                if (FileSystemUtils.isDir(GallerySkinLoader.checkFetcher() + "/" + id)) {
                    theme = createFileTheme(context, id);
                }
                break;
            default:
                theme = createTheme(context, id);
                break;
        }

        return theme;
    }

    public int getCurrentThemeType(){
        int type = MultiProcessPrefs.getInt(IMEManager.app, "key_current_theme_type", 1);
        return type;
    }
}
