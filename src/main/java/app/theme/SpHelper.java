/*
 * Reads and writes values in one private SharedPreferences file. The runtime type of the default
 * or value picks the typed getter or putter. get returns def itself when its type is none of the
 * five, including a null def. put on such a value writes nothing, yet still applies the empty
 * edit.
 */
package app.theme;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the one-key login code. A value's type follows the default given to get, or the
 * value given to put: String, Long, Integer, Boolean or Float.
 */
public class SpHelper {

    private static final String PREF_NAME = "shanyan_share_data";

    public static Object get(Context context, String key, Object def) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The getter follows the default's type, so a key stored as Integer but read with a Long
        // default makes SharedPreferences throw ClassCastException.
        if (def instanceof String) {
            return sp.getString(key, (String) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        } else if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        }
        return def;
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        // The first matching instanceof wins; a null value matches none of the branches.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        // apply writes to disk asynchronously; a get right after still sees the new value in
        // memory.
        editor.apply();
    }
}
