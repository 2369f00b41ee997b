package app.theme;

import android.content.Context;

import java.util.Locale;

/**
 * Locale facts about the keyboard's languages.
 */
public final class KeyboardLocaleUtil {

    private static Context appContext;

    private KeyboardLocaleUtil() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** True for languages written right to left (Arabic, Persian, Hebrew, Urdu). */
    public static boolean isRtlConfig(InputLanguage language) {
        if (language == null) {
            return false;
        }
        Locale locale = language.getLocale();
        if (locale == null) {
            return false;
        }
        String lang = locale.getLanguage();
        return "ar".equals(lang) || "fa".equals(lang) || "iw".equals(lang) || "he".equals(lang)
                || "ur".equals(lang);
    }

    /** The language code of the current keyboard language, e.g. "en". */
    public static String getCurrentLocaleName(Context context) {
        InputLanguage current = SubtypeManager.getCurrentSubtype();
        Locale locale = current != null ? current.getLocale() : null;
        return locale != null ? locale.getLanguage() : null;
    }
}
