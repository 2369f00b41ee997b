package app.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.dictionary.EmojiDictionary;
import com.baidu.simeji.dictionary.SimejiDictionary;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The engine used when the current language's dictionary is ready: the language's
 * SimejiDictionary for words and the EmojiDictionary for emoji. All dictionary work runs on the
 * looper it is given (the suggestion worker's), so the native sessions see one thread.
 */
public class DictionaryEngine implements PredictionView {

    /** How many words are asked of the main dictionary per request. */
    private static final int MAX_WORDS = 18;
    /** Where the first emoji goes among the words. */
    private static final int EMOJI_SLOT = 2;

    private final Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile Locale locale;
    private volatile SimejiDictionary mainDictionary;
    private volatile EmojiDictionary emojiDictionary;
    private List<InputLanguage> languages;

    public DictionaryEngine(Looper looper) {
        handler = new Handler(looper);
    }

    @Override
    public void loadDictionaries(final Context context, final Locale newLocale, boolean mainDictionaryEnabled,
            boolean predictionEnabled, final boolean force, final DictionaryListener listener, String account) {
        if (newLocale == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context ctx = context != null ? context : IMEManager.app;
                boolean changed = force || !newLocale.equals(locale) || mainDictionary == null;
                if (changed) {
                    if (mainDictionary != null) {
                        mainDictionary.close();
                        mainDictionary = null;
                    }
                    String language = newLocale.getLanguage();
                    SimejiDictionary dictionary = new SimejiDictionary(language, "main", hasSpaces(language));
                    // Without the native engine the dictionary stays closed and only emoji are given.
                    if (dictionary.isLibLoaded()) {
                        dictionary.initEngine();
                        DictDecayWorker.watch(dictionary);
                    }
                    mainDictionary = dictionary;
                    emojiDictionary = EmojiDictionary.getInstance(ctx, newLocale);
                    locale = newLocale;
                }
                if (listener != null) {
                    final boolean result = changed;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDictionaryReady(result);
                        }
                    });
                }
            }
        });
    }

    private static boolean hasSpaces(String language) {
        return !("zh".equals(language) || "ja".equals(language) || "th".equals(language));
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
        handler.post(new Runnable() {
            @Override
            public void run() {
                SimejiDictionary dictionary = mainDictionary;
                if (dictionary != null) {
                    dictionary.reset();
                }
            }
        });
    }

    @Override
    public boolean isMainDictionaryAvailable() {
        SimejiDictionary dictionary = mainDictionary;
        return dictionary != null && dictionary.isInitialized();
    }

    @Override
    public void clearUserHistory() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SimejiDictionary dictionary = mainDictionary;
                if (dictionary != null) {
                    dictionary.clearHistory();
                }
            }
        });
    }

    @Override
    public void onFinishInput() {
        reset();
    }

    @Override
    public void setLanguages(List<InputLanguage> languages) {
        this.languages = languages;
    }

    /**
     * The main dictionary's words, best first, with the first emoji put in the third place.
     */
    @Override
    public KeyboardCallback getSuggestions(Composer composer, KeyboardConfig config) {
        String typed = composer.getTypedWord();
        SuggestionSettings settings = config.extras;
        if (TextUtils.isEmpty(typed) && !settings.nextWordPredictionEnabled) {
            return KeyboardCallback.EMPTY;
        }
        ArrayList<KeyboardCallback.Suggestion> words = new ArrayList<>();
        SimejiDictionary dictionary = mainDictionary;
        if (dictionary != null && dictionary.isInitialized()) {
            ArrayList<KeyboardCallback.Suggestion> found = dictionary.getSuggestions(composer, config.suggestOptions,
                    config.proximityInfo, config.extras, MAX_WORDS, null);
            if (found != null) {
                for (KeyboardCallback.Suggestion s : found) {
                    if (!TextUtils.isEmpty(s.word) && !contains(words, s.word)) {
                        words.add(s);
                    }
                }
            }
        }
        EmojiDictionary emoji = emojiDictionary;
        if (emoji != null && config.suggestOptions != null) {
            ArrayList<KeyboardCallback.Suggestion> emojis = emoji.getSuggestions(composer, config.suggestOptions,
                    config.proximityInfo, config.extras, EmojiDictionary.MAX_EMOJI_RESULT, null);
            if (emojis != null && !emojis.isEmpty()) {
                words.add(Math.min(EMOJI_SLOT, words.size()), emojis.get(0));
            }
        }
        if (words.isEmpty()) {
            return KeyboardCallback.EMPTY;
        }
        // A word the dictionary does not know is auto-corrected when the engine's best word is a
        // whole-word correction (not a completion): the typed word goes first, so the correction is
        // at INDEX_OF_AUTO_CORRECTION.
        boolean typedWordValid = contains(words, typed);
        boolean autoCorrect = settings.autoCorrectionEnabled && settings.threshold > 0 && !typedWordValid
                && words.get(0).isAutoCorrection && !words.get(0).isComposeForward;
        if (autoCorrect) {
            words.add(0, new KeyboardCallback.Suggestion(typed, Integer.MAX_VALUE, 0, null, 0, 0, false, true, -1));
        }
        KeyboardCallback callback = new KeyboardCallback(words, null, typedWordValid, autoCorrect, false, 0);
        callback.typedWordInfo = autoCorrect ? words.get(0) : null;
        callback.prediction = TextUtils.isEmpty(typed);
        return callback;
    }

    private static boolean contains(List<KeyboardCallback.Suggestion> words, String word) {
        for (KeyboardCallback.Suggestion s : words) {
            if (word.equals(s.word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An emoji teaches the emoji dictionary; a word is selected (entered when committed as typed)
     * and pushed to the history. Runs on the worker looper (SuggestionController posts it there),
     * in place, so that it comes before the suggestions requested after the commit.
     */
    @Override
    public void onSuggestionPicked(KeyboardCallback.Suggestion suggestion) {
        EmojiDictionary emoji = emojiDictionary;
        if (emoji != null && suggestion.sourceDict == emoji) {
            emoji.selectEmoji(suggestion.position);
            return;
        }
        SimejiDictionary dictionary = mainDictionary;
        if (dictionary != null && dictionary.isInitialized()) {
            // A word committed as typed is learned from the engine's input, like enter.
            if (suggestion.isVerbatim) {
                dictionary.onEnter();
            } else {
                dictionary.onSelect(suggestion.word);
            }
            dictionary.pushHistory(suggestion.word);
        }
    }
}
