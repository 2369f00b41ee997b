/*
 * Builds suggestion-strip results for the input method. It uses the dictionary engine when the
 * current language's dictionary is ready and the emoji fallback engine otherwise. Fallback and
 * gesture-typing results are just the typed word, built at once; otherwise a KeyboardConfig with a
 * Mode callback goes to SuggestionWorker. The worker's handler calls processResult, which
 * dispatches through KeyboardMode, and the Mode trims results to three and hands the config to the
 * keyboard handler. updateLocale clears queued work, decides whether the fallback should stop
 * echoing the typed word, and requests dictionary downloads for the new locale.
 */
package app.theme;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.SimejiIME;

import app.theme.KeyboardMode.Mode;

import java.util.ArrayList;
import java.util.List;

public class SuggestionController {

    private final SettingsProvider settings;
    private final SuggestionWorker worker;
    private final SimejiIME ime;
    /**
     * Created on the worker's looper, so this engine runs on the worker thread.
     */
    private final PredictionView dictionaryEngine;
    private final PredictionView fallbackEngine;
    public final KeyboardMode dispatcher;
    /**
     * True when the fallback is active but the locale has, or can get, a main dictionary;
     * updateSuggestions then goes to the worker instead of echoing the typed word.
     */
    private boolean skipSuggestions = false;
    private boolean singleClickMode;

    public SuggestionController(SimejiIME simeji, SettingsProvider settings) {
        ime = simeji;
        this.settings = settings;
        worker = new SuggestionWorker(ime);
        dictionaryEngine = new DictionaryEngine(worker.getLooper());
        fallbackEngine = new EmojiPredictionView(new EngineContext(ime, this.settings));
        dispatcher = new KeyboardMode(this);
    }

    /**
     * Checked again on each call, because the engine follows isDictReady for the current language
     * and changes as downloads finish.
     */
    public boolean isFallbackActive() {
        return getCurrentEngine() instanceof EmojiPredictionView;
    }

    /**
     * suggestionSize becomes the config's width and -1 its height; typingSpeed is the flag, so the
     * config is enabled only when typingSpeed is 1. The Mode callback completes the result later
     * on the worker thread.
     */
    public void updateSuggestions(int suggestionSize, int typingSpeed) {
        final KeyboardCallback results;
        final String typedWord = ime.mController.inputLogic.mComposer.getTypedWord();
        if (TimeTracker.enabled) {
            Bundle bundle = new Bundle();
            bundle.putString("typedword", typedWord);
            TimeTracker.endTimer("event_update_suggestion_prepare", bundle);
            TimeTracker.startTimer("event_update_suggestion_engine", bundle);
        }

        if (isFallbackActive() && !skipSuggestions) {
            results = wrapTypedWord(typedWord);

            if (TimeTracker.enabled) {
                Bundle bundle = new Bundle();
                bundle.putString("typedword", typedWord);
                TimeTracker.endTimer("event_update_suggestion_engine", bundle);
                TimeTracker.startTimer("event_update_suggestion_show", bundle);
            }
            ime.mController.onInputModeChanged(results);
        } else if (ime.getInputSession().getCurrentState().isGestureTyping()) {
            results = wrapTypedWord(typedWord);
            ime.mController.onInputModeChanged(results);
        } else {
            KeyboardConfig keyboardConfig = worker.createResultWithFlag(suggestionSize, -1, typingSpeed, new Mode() {
                @Override
                public void onResult(KeyboardConfig config, KeyboardCallback callback) {
                    // keep at most three suggestions
                    List<KeyboardCallback.Suggestion> suggestions = callback.getSuggestions();
                    if (suggestions != null) {
                        // Removing from the end keeps indexes valid; a list of five keeps items 0
                        // to 2. The callback's own list is changed.
                        for (int i = suggestions.size() - 1; i >= 0; i--) {
                            if (i >= 3) {
                                suggestions.remove(i);
                            }
                        }
                    }
                    // Looked up again on the worker thread, so the engine may differ from the one
                    // in use when the request was made.
                    PredictionView engine = getCurrentEngine();
                    if (TimeTracker.enabled) {
                        Bundle bundle = new Bundle();
                        bundle.putString("typedword", typedWord);
                        TimeTracker.endTimer("event_update_suggestion_engine", bundle);
                        TimeTracker.startTimer("event_update_suggestion_show", bundle);
                    }
                    // With the dictionary engine, an EMPTY result falls back to the typed word
                    // alone. With the fallback, a result of at most one suggestion for a word
                    // longer than one character is merged with the previous suggestions instead.
                    if (engine != null && engine instanceof DictionaryEngine) {
                        if (KeyboardCallback.EMPTY == callback) {
                            config.setCallback(wrapTypedWord(typedWord));
                        } else {
                            config.setCallback(callback);
                        }
                    } else {
                        if (callback.size() <= 1 && typedWord.length() > 1) {
                            KeyboardCallback suggestions2 = buildSuggestions(typedWord, ime.mController.inputLogic.mLastSuggestions);
                            config.setCallback(suggestions2);
                        } else {
                            config.setCallback(callback);
                        }
                    }
                    ime.mKeyboardHandler.postTaskCompletion(config);
                }
            });
            worker.postResult(keyboardConfig);
        }
    }

    /**
     * Returns EMPTY for nothing typed; otherwise returns a single suggestion for the typed word.
     */
    public KeyboardCallback wrapTypedWord(String typedWord) {
        if (TextUtils.isEmpty(typedWord)) {
            return KeyboardCallback.EMPTY;
        } else {
            ArrayList<KeyboardCallback.Suggestion> suggestionInfoList = new ArrayList<>();
            KeyboardCallback.Suggestion suggestionInfo = new KeyboardCallback.Suggestion(typedWord, 1, 0, null, 0, 0, -1);
            suggestionInfoList.add(suggestionInfo);
            return new KeyboardCallback(suggestionInfoList, null, false, false, false, 0);
        }
    }

    /**
     * Invalid previous results are merged as EMPTY, and the new result keeps the sequence number
     * of whatever was merged.
     */
    private KeyboardCallback buildSuggestions(String typedWord, KeyboardCallback results) {
        KeyboardCallback suggestions;
        ArrayList<KeyboardCallback.Suggestion> infos;
        if (results.isInvalid()) {
            suggestions = KeyboardCallback.EMPTY;
        } else {
            suggestions = results;
        }
        infos = KeyboardCallback.mergeWithTypedWord(typedWord, suggestions);
        return new KeyboardCallback(infos, null, false, false, true, suggestions.sequenceNumber);
    }

    /**
     * Called from the worker's handler thread.
     */
    public void processResult(KeyboardConfig result) {
        dispatcher.dispatch(result.settings, result);
    }

    /**
     * Clearing first drops requests built for the old locale. For de_DE, skipping applies when
     * dict/de_de or dict/de has main.mp3, or when the locale is supported.
     */
    public void updateLocale(InputContext context) {
        worker.clearMessages();
        if (context.locale == null) {
            skipSuggestions = false;
        } else {
            skipSuggestions = isFallbackActive() &&
                    (
                            DictionaryUtils.hasMainDict(context.locale.toString().toLowerCase()) ||
                                    DictionaryUtils.hasMainDict(context.locale.getLanguage()) ||
                                    LocaleUtils.isLocaleSupported(IMEManager.app, context.locale)
                    );

            // Downloads are requested under the full locale, with the language as dict id.
            DictionaryUtils.requestDownload(context.locale.toString(), context.locale.getLanguage());
        }
    }

    public void refreshLocale(InputContext context) {
        updateLocale(context);
    }

    public void cancelSuggestions() {
        worker.clearMessages();
    }

    public void startWorker() {
        worker.enable();
    }

    public void stopWorker() {
        worker.disable();
    }

    public void requestSuggestions(InputState inputState, int key) {
        worker.request(inputState, key);
    }

    public void requestFinalSuggestions(InputState inputState, int key) {
        worker.requestFinal(inputState, key);
    }

    /**
     * A language that isn't ready gets the fallback engine. The mode log is written only in test
     * mode when execute, meaning the worker is enabled, is true.
     */
    private PredictionView selectEngine(String currentLocale, boolean execute) {
        PredictionView engine;
        if (!DictionaryUtils.isDictReady(currentLocale)) {
            engine = fallbackEngine;
        } else {
            if (TestConfig.testMode && execute) {
                if (singleClickMode) {
                    Log.d("DictionaryManager", "simejiFacilitator, single click mode");
                } else {
                    Log.d("DictionaryManager", "simejiFacilitator, batch mode");
                }
            }
            engine = dictionaryEngine;
        }
        return engine;
    }

    @Deprecated
    public PredictionView getCurrentEngine() {
        return selectEngine(DictionaryUtils.getCurrentLanguage(), worker.isEnabled());
    }

    @Deprecated
    public PredictionView getFallbackEngine() {
        return fallbackEngine;
    }

    @Deprecated
    public PredictionView getDictionaryEngine() {
        return dictionaryEngine;
    }

    /**
     * Reloads only for English; the locale comes from the current engine, which is the dictionary
     * engine only once English is ready.
     */
    public void reloadEnglishDict() {
        if (DictionaryUtils.getCurrentLanguage().equals("en") && dictionaryEngine != null) {
            getDictionaryEngine().loadDictionaries(null, getCurrentEngine().getCurrentLocale(), false, false, true, null,
                    settings.getCurrent().inputAttributes.account);
        }
    }

    public void resetEngines() {
        fallbackEngine.reset();
        dictionaryEngine.reset();
    }

    public void setSingleClickMode(boolean singleClickMode) {
        this.singleClickMode = singleClickMode;
    }

    /**
     * Lets the current engine learn a picked suggestion, on the worker thread where the engines
     * run.
     */
    public void onSuggestionPicked(final KeyboardCallback.Suggestion suggestion) {
        // The engine is taken at pick time, so learning goes to the engine current then, even if
        // it changes before the post runs.
        final PredictionView engine = getCurrentEngine();
        Looper looper = worker.getLooper();
        if (engine != null && suggestion != null && looper != null) {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    engine.onSuggestionPicked(suggestion);
                }
            });
        }
    }

    /**
     * Drops queued requests and stops the worker taking new ones.
     */
    public void release() {
        cancelSuggestions();
        stopWorker();
    }
}
