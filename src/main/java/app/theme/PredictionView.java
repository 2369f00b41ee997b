package app.theme;

import android.content.Context;

import java.util.List;
import java.util.Locale;

/**
 * A suggestion engine: it loads the dictionaries of a locale and answers suggestion requests
 * on the suggestion worker's thread.
 */
public interface PredictionView {

    interface DictionaryListener {
        void onDictionaryReady(boolean changed);
    }

    /**
     * Loads the dictionaries of the locale; a null context means the application's. The listener,
     * when given, hears when the load is done.
     */
    void loadDictionaries(Context context, Locale locale, boolean mainDictionaryEnabled,
            boolean predictionEnabled, boolean force, DictionaryListener listener, String account);

    /** The locale whose dictionaries are loaded, or null before the first load. */
    Locale getLocale();

    /** The locale of the current subtype. */
    Locale getCurrentLocale();

    void reset();

    boolean isMainDictionaryAvailable();

    void clearUserHistory();

    void onFinishInput();

    void setLanguages(List<InputLanguage> languages);

    /** The suggestions for one request; never null (EMPTY when there are none). */
    KeyboardCallback getSuggestions(Composer composer, KeyboardConfig config);

    /** Lets the engine learn a picked suggestion. */
    void onSuggestionPicked(KeyboardCallback.Suggestion suggestion);
}
