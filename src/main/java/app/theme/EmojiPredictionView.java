/*
 * Suggests the typed word followed by emoji for it while no language dictionary is ready.
 * loadDictionaries only records the locale and clears the loaded flag. getSuggestions opens the
 * EmojiDictionary lazily through getEmojiDictionary, and onSuggestionPicked reports a pick back to
 * that same dictionary. The locale, dictionary and flag are volatile so that a locale set by
 * loadDictionaries is seen by the thread that builds suggestions.
 */
package app.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.simeji.dictionary.EmojiDictionary;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The engine used while the current language has no dictionary ready: the typed word itself,
 * followed by the emoji the language's EmojiDictionary gives for it.
 */
public class EmojiPredictionView implements PredictionView {

    private final EngineContext engineContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Locale locale;
    private volatile EmojiDictionary emojiDictionary;
    private volatile boolean loaded;

    public EmojiPredictionView(EngineContext engineContext) {
        this.engineContext = engineContext;
    }

    /** The emoji dictionary itself is opened on the first request, on the worker thread. */
    @Override
    public void loadDictionaries(Context context, Locale newLocale, boolean mainDictionaryEnabled,
            boolean predictionEnabled, boolean force, final DictionaryListener listener, String account) {
        // Counts as changed only for a non-null locale that differs from the stored one, or for a
        // forced reload. A null locale leaves the state as it was and reports false.
        final boolean changed = newLocale != null && (force || !newLocale.equals(locale));
        if (changed) {
            locale = newLocale;
            loaded = false;
        }
        if (listener != null) {
            // The listener is answered on the main thread even when nothing changed, and no
            // dictionary has been opened at that point.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDictionaryReady(changed);
                }
            });
        }
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public Locale getCurrentLocale() {
        return DictionaryUtils.getLocale();
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean isMainDictionaryAvailable() {
        return false;
    }

    @Override
    public void clearUserHistory() {
    }

    @Override
    public void onFinishInput() {
    }

    @Override
    public void setLanguages(List<InputLanguage> languages) {
    }

    @Override
    public KeyboardCallback getSuggestions(Composer composer, KeyboardConfig config) {
        ArrayList<KeyboardCallback.Suggestion> words = new ArrayList<>();
        String typedWord = composer.getTypedWord();
        if (!TextUtils.isEmpty(typedWord)) {
            // The typed word, when there is one, comes first and the emoji follow it.
            words.add(new KeyboardCallback.Suggestion(typedWord, 1, 0, null, 0, 0, -1));
        }
        EmojiDictionary emoji = getEmojiDictionary();
        if (emoji != null && config.suggestOptions != null) {
            ArrayList<KeyboardCallback.Suggestion> emojis = emoji.getSuggestions(composer, config.suggestOptions,
                    config.proximityInfo, config.extras, EmojiDictionary.MAX_EMOJI_RESULT, null);
            if (emojis != null) {
                words.addAll(emojis);
            }
        }
        // With no typed word and no emoji, the shared empty result is returned.
        if (words.isEmpty()) {
            return KeyboardCallback.EMPTY;
        }
        KeyboardCallback callback = new KeyboardCallback(words, null, false, false, false, 0);
        // An empty typed word marks the list as a prediction rather than completions of a word
        // being typed.
        callback.prediction = TextUtils.isEmpty(typedWord);
        return callback;
    }

    private EmojiDictionary getEmojiDictionary() {
        if (!loaded) {
            Locale requested = locale;
            // Falls back to the current locale when none was set. loaded becomes true only if
            // locale did not change during the lookup, so a locale set meanwhile causes a fresh
            // lookup on the next call. With no locale set, the fallback dictionary stays cached
            // until loadDictionaries supplies one.
            Locale current = requested != null ? requested : getCurrentLocale();
            emojiDictionary = current != null ? EmojiDictionary.getInstance(engineContext.ime, current) : null;
            loaded = requested == locale;
        }
        return emojiDictionary;
    }

    @Override
    public void onSuggestionPicked(KeyboardCallback.Suggestion suggestion) {
        EmojiDictionary emoji = emojiDictionary;
        // Only suggestions whose source is this very dictionary instance, compared by identity,
        // are reported back to it.
        if (emoji != null && suggestion.sourceDict == emoji) {
            emoji.selectEmoji(suggestion.position);
        }
    }
}
