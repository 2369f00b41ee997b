/*
 * Stores key-value settings in a preference file named simeji_multi_preference, sending each call
 * either to a PreferenceProvider helper or to PreferenceFileUtils. The route depends on a flag set
 * once, on first use, by a process check, and on whether the helper exists at call time. It also
 * issues a user id in UUID form. The id is kept both in these preferences and through StorageUtil,
 * and cached in memory.
 */
package app.theme;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.simeji.dpreference.PreferenceProvider;

import java.util.Random;
import java.util.regex.Pattern;

public class MultiProcessPrefs {
    /**
     * Set by ensureInit from ProcessUtils.isMainProcess; while true and the helper is present,
     * reads and writes go to the helper.
     */
    public static boolean multiProcess;
    public static String PREF_NAME = "MultiProcessPreference_new";
    private static boolean initialized = false;
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
    private static String cachedUserId;

    /**
     * Lookup order is the memory cache, then these preferences, then StorageUtil, then a newly
     * generated id. When the preference value is missing or malformed, the chosen id is written
     * back to both stores so later calls find it. The method is synchronized, so two threads
     * cannot generate different ids at once.
     */
    public static synchronized String getUserId(Context context) {
        if (!TextUtils.isEmpty(cachedUserId)) {
            return cachedUserId;
        }
        String defValue = null;
        String key = "key_simeji_user_id";
        // The inner call supplies the default for the outer one, so with a null default both read
        // the same key and a missing value stays null.
        String uuid = getString(context, key, getString(context, key, defValue));
        if (TextUtils.isEmpty(uuid) || !isValidUuid(uuid)) {
            uuid = StorageUtil.loadUserData(context);
            if (TextUtils.isEmpty(uuid) || !isValidUuid(uuid)) {
                uuid = generateUuid();
            }
            putString(context, key, uuid);
            StorageUtil.saveUserData(context, uuid);
        }
        cachedUserId = uuid;
        return uuid;
    }

    private static boolean isValidUuid(String uuid) {
        // Accepts only uppercase hex in 8-4-4-4-12 groups; a lowercase id, such as the form
        // java.util.UUID produces, fails the check.
        Pattern uuidRegex = Pattern.compile("^[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}$");
        return uuidRegex.matcher(uuid).matches();
    }

    /**
     * Builds 32 random hex digits in the same 8-4-4-4-12 layout the check expects, so a generated
     * id always passes isValidUuid.
     */
    private static String generateUuid() {
        Random random = new Random();
        return randomHex(random, 8) + "-" +
                randomHex(random, 4) + "-" +
                randomHex(random, 4) + "-" +
                randomHex(random, 4) + "-" +
                randomHex(random, 12);
    }

    private static String randomHex(Random rand, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++)
            builder.append(HEX_CHARS[rand.nextInt(HEX_CHARS.length)]);
        return builder.toString();
    }

    private static void ensureInit(Context context) {
        // The process check runs only once per process; later calls reuse the stored flag.
        if (!initialized) {
            multiProcess = ProcessUtils.isMainProcess(context, null);
            initialized = true;
        }
    }

    public static String getString(Context context, String key, String def) {
        // An empty or null key skips storage entirely and returns def unchanged.
        if (!TextUtils.isEmpty(key)) {
            ensureInit(context);
            // The helper is checked on each call, so while it is null the calls go to
            // PreferenceFileUtils on the same file name.
            if (multiProcess && PreferenceProvider.helper != null) {
                def = PreferenceProvider.helper.getPreferences("simeji_multi_preference").getString(key, def);
            } else {
                def = PreferenceFileUtils.getString(context, "simeji_multi_preference", key, def);
            }
        }
        return def;
    }

    /**
     * Writes pass any key, including an empty one, to whichever store is chosen.
     */
    public static void putString(Context context, String key, String value) {
        ensureInit(context);
        if (multiProcess && PreferenceProvider.helper != null) {
            PreferenceProvider.helper.getPreferences("simeji_multi_preference").putString(key, value);
        } else {
            PreferenceFileUtils.putString(context, "simeji_multi_preference", key, value);
        }
    }

    public static int getInt(Context context, String key, int def) {
        if (!TextUtils.isEmpty(key)) {
            ensureInit(context);
            if (multiProcess && PreferenceProvider.helper != null) {
                def = PreferenceProvider.helper.getPreferences("simeji_multi_preference").getInt(key, def);
            } else {
                def = PreferenceFileUtils.getInt(context, "simeji_multi_preference", key, def);
            }
        }
        return def;
    }

    public static void putInt(Context context, String key, int value) {
        ensureInit(context);
        if (multiProcess && PreferenceProvider.helper != null) {
            PreferenceProvider.helper.getPreferences("simeji_multi_preference").putInt(key, value);
        } else {
            PreferenceFileUtils.putInt(context, "simeji_multi_preference", key, value);
        }
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        if (!TextUtils.isEmpty(key)) {
            ensureInit(context);
            if (multiProcess && PreferenceProvider.helper != null) {
                def = PreferenceProvider.helper.getPreferences("simeji_multi_preference").getBoolean(key, def);
            } else {
                def = PreferenceFileUtils.getBoolean(context, "simeji_multi_preference", key, def);
            }
        }
        return def;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        ensureInit(context);
        if (multiProcess && PreferenceProvider.helper != null) {
            PreferenceProvider.helper.getPreferences("simeji_multi_preference").putBoolean(key, value);
        } else {
            PreferenceFileUtils.putBoolean(context, "simeji_multi_preference", key, value);
        }
    }

    public static long getLong(Context context, String key, long def) {
        if (!TextUtils.isEmpty(key)) {
            ensureInit(context);
            if (multiProcess && PreferenceProvider.helper != null) {
                def = PreferenceProvider.helper.getPreferences("simeji_multi_preference").getLong(key, def);
            } else {
                def = PreferenceFileUtils.getLong(context, "simeji_multi_preference", key, def);
            }
        }
        return def;
    }

    public static void putLong(Context context, String key, long value) {
        ensureInit(context);
        if (multiProcess && PreferenceProvider.helper != null) {
            PreferenceProvider.helper.getPreferences("simeji_multi_preference").putLong(key, value);
        } else {
            PreferenceFileUtils.putLong(context, "simeji_multi_preference", key, value);
        }
    }
}
