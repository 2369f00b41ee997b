package app.theme;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Locale helpers for subtype locale tags such as "en_US" or "zh_CN".
 */
public final class LocaleUtils {

    private static final HashMap<String, Locale> LOCALE_CACHE = new HashMap<>();

    private LocaleUtils() {
    }

    /** "en_US" gives Locale("en", "US"); "en" gives Locale("en"); "" gives the root locale. */
    public static Locale constructLocale(String localeTag) {
        if (localeTag == null) {
            return null;
        }
        synchronized (LOCALE_CACHE) {
            Locale locale = LOCALE_CACHE.get(localeTag);
            if (locale == null) {
                String[] parts = localeTag.split("_", 3);
                if (parts.length == 1) {
                    locale = new Locale(parts[0]);
                } else if (parts.length == 2) {
                    locale = new Locale(parts[0], parts[1]);
                } else {
                    locale = new Locale(parts[0], parts[1], parts[2]);
                }
                LOCALE_CACHE.put(localeTag, locale);
            }
            return locale;
        }
    }

    /** True when one of the keyboard's subtypes is for the locale's language. */
    public static boolean isLocaleSupported(Context context, Locale locale) {
        if (locale == null || TextUtils.isEmpty(locale.getLanguage())) {
            return false;
        }
        for (InputLanguage subtype : SubtypeManager.getAllSubtypes()) {
            Locale l = subtype.getLocale();
            if (l != null && locale.getLanguage().equals(l.getLanguage())) {
                return true;
            }
        }
        return false;
    }

    /** True when a main dictionary for the locale (full tag or language) is installed. */
    public static boolean hasDictForLocale(Context context, Locale locale) {
        if (locale == null) {
            return false;
        }
        return DictionaryUtils.hasMainDict(locale.toString().toLowerCase())
                || DictionaryUtils.hasMainDict(locale.getLanguage());
    }
}
