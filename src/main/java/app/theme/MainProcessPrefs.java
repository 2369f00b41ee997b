/*
 * Static string, int, boolean and long accessors over a private SharedPreferences file with a
 * fixed name, separate from the default preferences. Each call runs init first and looks the file
 * up by name from the given context. Writes use apply, so the in-memory value changes at once and
 * the disk write is queued asynchronously.
 */
package app.theme;

import android.content.Context;

public class MainProcessPrefs {
    private static final String PREF_NAME = "SimejiMainProcesspreference";

    /**
     * Returns def when the key is absent.
     */
    public static String getString3(Context context, String key, String def) {
        init(context);
        // Android caches SharedPreferences per file name within a process, so looking the file up
        // on every call returns the same instance rather than reloading it.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(key, def);
    }

    public static void putString3(Context context, String key, String value) {
        init(context);
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }

    public static int getInt3(Context context, String key, int def) {
        init(context);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(key, def);
    }

    public static void putInt3(Context context, String key, int value) {
        init(context);
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .apply();
    }

    public static boolean getBoolean3(Context context, String key, boolean def) {
        init(context);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(key, def);
    }

    public static void putBoolean3(Context context, String key, boolean value) {
        init(context);
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    /**
     * Reading a key stored as another type throws ClassCastException, so the key must be written
     * with putLong3.
     */
    public static long getLong3(Context context, String key, long def) {
        init(context);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getLong(key, def);
    }

    public static void putLong3(Context context, String key, long value) {
        init(context);
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(key, value)
                .apply();
    }

    public static void init(Context context) {

    }
}
