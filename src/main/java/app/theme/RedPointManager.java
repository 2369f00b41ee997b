/*
 * Singleton that answers whether a named red point should show and lets callers clear it. Results
 * are kept in an in-memory cache in front of MainProcessPrefs, which stores them under keys
 * prefixed with red_point_. Keys listed in DEFAULTS start hidden, and any other key starts shown
 * until cleared. Both methods do nothing when ProcessUtils.isMainProcess(context, "skin") returns
 * true or the key is null, and in that case isRedPointShown returns false.
 */
package app.theme;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RedPointManager {

    private static final HashMap<String, Boolean> DEFAULTS = new HashMap<>();
    private static final RedPointManager INSTANCE = new RedPointManager();

    /**
     * Once a key has been read or cleared, its value is served from here, so later changes that
     * other code makes to the stored preference are not seen.
     */
    private Map<String, Boolean> cache;

    static {
        DEFAULTS.put("subcandidate_mushroom_customize", false);
        DEFAULTS.put("subcandidate_mushroom_sound", false);
        DEFAULTS.put("subcandidate_mushroom_gif", false);
        DEFAULTS.put("subcandidate_mushroom_language", false);
        DEFAULTS.put("subcandidate_mushroom_clipboard", false);
        DEFAULTS.put("subcandidate_mushroom_emoji_style", false);
        DEFAULTS.put("subcandidate_mushroom_font", false);
        DEFAULTS.put("subcandidate_mushroom_more", false);
        DEFAULTS.put("fun_emoji_red_point", false);
    }

    private RedPointManager() {
        this.cache = new HashMap<>();
    }

    public static RedPointManager getInstance() {
        return INSTANCE;
    }

    public void clearRedPoint(final Context context, final String key) {
        if (!ProcessUtils.isMainProcess(context, "skin") && key != null) {
            MainProcessPrefs.putBoolean3(context, "red_point_" + key, false);
            cache.put(key, false);
        }
    }

    public boolean isRedPointShown(final Context context, final String key) {
        boolean show = false;
        if (!ProcessUtils.isMainProcess(context, "skin") && key != null) {
            if (cache.containsKey(key)) {
                show = cache.get(key);
            } else {
                Boolean defaultValue = DEFAULTS.get(key);
                // For example, fun_emoji_red_point defaults to false, while a key not in DEFAULTS
                // defaults to true.
                show = MainProcessPrefs.getBoolean3(context, "red_point_" + key, defaultValue == null ? true : defaultValue);
                cache.put(key, show);
            }
        }
        return show;
    }
}
