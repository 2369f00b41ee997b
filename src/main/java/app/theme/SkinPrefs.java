/*
 * Static string, int and boolean accessors over a private preference file, the store
 * ProcessPrefsRouter uses outside the main process. Each call runs init and looks the file up by
 * name. Writes use apply, so the in-memory value changes at once and the disk write happens later.
 */
package app.theme;

import android.content.Context;

public class SkinPrefs {
    private static final String PREF_NAME = "SimejiSkinProcessPreference";
    public static String getString5(Context context, String key, String def) {
        init(context);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(key, def);
    }

    public static void putString5(Context context, String key, String value) {
        init(context);
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }

    /**
     * Returns def when the key is absent; a key stored under another type throws
     * ClassCastException.
     */
    public static int getInt5(Context context, String key, int def) {
        init(context);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(key, def);
    }

    public static void putInt5(Context context, String key, int value) {
        init(context);
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .apply();
    }

    public static boolean getBoolean5(Context context, String key, boolean def) {
        init(context);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(key, def);
    }

    public static void putBoolean5(Context context, String key, boolean value) {
        init(context);
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    public static void init(Context context) {

    }
}
