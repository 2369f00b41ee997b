/*
 * Implements PreferenceStore on one named private SharedPreferences file, looking the file up
 * again on every call. Reads return the given default when the key is absent. Writes use apply(),
 * so the new value is visible in memory at once and reaches disk asynchronously.
 */
package app.theme;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStore implements PreferenceStore {

    private Context context;
    private String prefName;

    public SharedPrefsStore(Context context, String prefName) {
        this.context = context;
        this.prefName = prefName;
    }

    @Override
    public String getString(String key, String defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defValue);
    }

    @Override
    public void putString(String key, String value) {
        // apply() queues the disk write, so a crash right after the call can lose it, even though
        // later reads in this process already see the value.
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        // Reports only whether the key exists, so it can tell a stored value apart from a default
        // passed to a getter.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).contains(key);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    @Override
    public void putInt(String key, int value) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    @Override
    public int getInt(String key, int defValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    @Override
    public void putLong(String key, long value) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    @Override
    public long getLong(String key, long defValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    @Override
    public void remove(String key) {
        // Removing a key that is absent has no effect.
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
