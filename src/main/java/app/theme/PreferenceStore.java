package app.theme;

/**
 * A key-value preference store (SharedPrefsStore keeps it in one SharedPreferences file).
 */
public interface PreferenceStore {
    String getString(String key, String defValue);

    void putString(String key, String value);

    boolean getBoolean(String key, boolean defValue);

    boolean contains(String key);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    int getInt(String key, int defValue);

    void putLong(String key, long value);

    long getLong(String key, long defValue);

    void remove(String key);
}
