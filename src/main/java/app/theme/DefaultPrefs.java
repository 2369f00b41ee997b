/*
 * Static helpers over the application's default SharedPreferences, plus wrappers that store the
 * previous app version name and code. Each accessor calls ensureInit before touching storage.
 * Writes go through apply, so they are queued to disk asynchronously and the method returns before
 * the value is persisted.
 */
package app.theme;

import android.content.Context;
import android.preference.PreferenceManager;

public class DefaultPrefs {
    public static void setPrevVersionName(Context context, String name) {
        putString4(context, "key_prev_version_name", name);
    }

    /**
     * Returns 0 when no version code has been stored yet.
     */
    public static int getPrevVersionCode(Context context) {
        return getInt4(context, "key_prev_version_code", 0);
    }

    public static void setPrevVersionCode(Context context, int versionCode) {
        putInt4(context, "key_prev_version_code", versionCode);
    }

    public static String getString4(Context context, String key, String def) {
        ensureInit(context);
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
    }

    /**
     * apply updates the in-memory map at once, so a getString4 right after this call already sees
     * the new value even before it reaches disk.
     */
    public static void putString4(Context context, String key, String value) {
        ensureInit(context);
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(key, value)
                .apply();
    }

    /**
     * Returns def when the key is absent; a key stored under another type makes SharedPreferences
     * throw ClassCastException, so the same key must always be written with putInt4.
     */
    public static int getInt4(Context context, String key, int def) {
        ensureInit(context);
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, def);
    }

    public static void putInt4(Context context, String key, int value) {
        ensureInit(context);
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(key, value)
                .apply();
    }

    public static void putLong4(Context context, String key, long value) {
        ensureInit(context);
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(key, value)
                .apply();
    }

    /**
     * Same rule as the int getter: def when absent, ClassCastException if the key holds a
     * non-boolean value.
     */
    public static boolean getBoolean4(Context context, String key, boolean def) {
        ensureInit(context);
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, def);
    }

    public static void putBoolean4(Context context, String key, boolean value) {
        ensureInit(context);
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    private static void ensureInit(Context context) {
    }
}
