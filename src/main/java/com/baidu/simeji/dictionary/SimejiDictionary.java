/*
 * Adapts the native Ime engine to the keyboard's suggestion interface. initEngine creates the
 * engine for a dictionary directory, opens a session on it and sends it the current keyboard
 * layout, in that order, because each step needs the one before it. getSuggestions turns the
 * composing word and its touch coordinates into KeyStroke objects, or asks the session for history
 * candidates when nothing is typed, and maps each Candidate to a Suggestion. Selection, history
 * and reset calls go to the session only while both the session and the engine exist. close
 * destroys the session before the engine that owns it.
 */
package com.baidu.simeji.dictionary;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.baidu.simeji.IMEManager;
import com.baidu.simeji.annotations.NoProguard;
import com.baidu.simeji.dictionary.engine.Candidate;
import com.baidu.simeji.dictionary.engine.Ime;
import com.baidu.simeji.dictionary.engine.KeyStroke;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.theme.Composer;
import app.theme.DictionaryConfig;
import app.theme.DictionaryUtils;
import app.theme.KeyInput;
import app.theme.KeyboardCallback;
import app.theme.KeyboardHeightHelper;
import app.theme.KeyboardLog;
import app.theme.Logs;
import app.theme.SourceType;
import app.theme.SubtypeManager;
import app.theme.SuggestionSettings;
import app.theme.TestConfig;
import app.theme.TimeTracker;
import app.theme.InputTimingStats;

@NoProguard
public class SimejiDictionary extends SourceType {

    private static final String TAG = SimejiDictionary.class.getSimpleName();
    /**
     * Static, so the native libraries load at most once per process; after a failure, the next
     * constructor tries again.
     */
    private static boolean mLibIsLoad = false;
    private Ime engine;
    private Ime.Session session;
    private String mDicDir = "";
    private boolean mCurrentLanguageHasSpaces;
    private Rect mRect = new Rect();
    private boolean mEngineEnable = false;
    /**
     * Id of the thread that created the engine, compared in openSession and setKeys to note in the
     * log when they run on another thread.
     */
    private long mThreadId;//--for bug# 34285

    /**
     * Only builds the path files/dict/<dicDir>; the directory is not created here, and the engine
     * starts only with initEngine.
     */
    public SimejiDictionary(String dicDir, String name, boolean hasSpaces) {
        super(name);
        mCurrentLanguageHasSpaces = hasSpaces;
        Context c = IMEManager.app.getApplicationContext();
        File dir = new File(c.getFilesDir().getAbsolutePath() + "/dict/" + dicDir);

        mDicDir = dir.getAbsolutePath();
        if (!mLibIsLoad) {
            loadLib();
        }
    }

    /**
     * The libraries are loaded only when DictionaryUtils reports the current language's dictionary
     * as ready, so mLibIsLoad may stay false without an error.
     */
    private void loadLib() {
        String country = DictionaryUtils.getCurrentLanguage();
        if (DictionaryUtils.isDictReady(country)) {
            try {
                System.loadLibrary("gnustl_shared");
                System.loadLibrary("simeji_ime");
                mLibIsLoad = true;
            } catch (Exception | UnsatisfiedLinkError e) {
                KeyboardLog.logDebugTagged(TAG, "Load own dictionary error");
                mLibIsLoad = false;
            }
        }
    }

    /**
     * An empty or null country gives the dict root itself rather than a subdirectory.
     */
    public static String getDictDir(String country) {
        if (TextUtils.isEmpty(country)) {
            File dir = new File(IMEManager.app.getApplicationContext().getFilesDir() + "/dict/");
            return dir.getAbsolutePath();
        } else {
            File dir = new File(IMEManager.app.getApplicationContext().getFilesDir() + "/dict/" + country);
            return dir.getAbsolutePath();
        }
    }

    @Override
    public boolean isInitialized() {
        return mEngineEnable;
    }

    public boolean isLibLoaded() {
        return mLibIsLoad;
    }

    /**
     * mEngineEnable is set after the three steps whatever their outcome, and getSuggestions
     * additionally checks session and engine for null.
     */
    public void initEngine() {
        InputTimingStats.getInstance().startDicInitTimer();
        createEngine();
        openSession();
        setKeys();
        mEngineEnable = true;
        InputTimingStats.getInstance().endDicInitTimer();
    }

    private void createEngine() {
        engine = Ime.create(getLangCodeInEngine(), getSysDicDir(), getUserDicDir());
        //--for bug# 34285
        mThreadId = Thread.currentThread().getId();
        //--for bug# 34285
    }

    private int getLangCodeInEngine() {
        return mCurrentLanguageHasSpaces ? 100 : -1;
    }

    private String getSysDicDir() {
        return mDicDir;
    }

    /**
     * The system and user dictionaries share one directory.
     */
    private String getUserDicDir() {
        return mDicDir;
    }

    /**
     * Creates the engine lazily when it is missing; if creation fails again, it only logs, and
     * session stays null.
     */
    private void openSession() {
        if (engine == null) {
            createEngine();
        }

        if (engine != null) {
            session = engine.createSession();
        } else {
            //--for bug# 34285
            String msg = "Bug #34285-SimejiDictionary.class--Ime create fail.  in openSession()";
            if (mThreadId != Thread.currentThread().getId()) {
                msg += "---线程不同";
            }
            Logs.logMessage(msg);
            //--for bug# 34285
        }
    }

    /**
     * createKeyboard fills mRect with the bounding box of the character keys, and the box is
     * passed as the layout size. It is then emptied, because createKeyboard only widens a
     * non-empty box, and a stale box would carry into the next call.
     */
    public void setKeys() {
        Context c = IMEManager.app.getApplicationContext();
        Key[] keys = createKeyboard(c);
        if (engine != null) {
            engine.setKeyboardLayout(keys, mRect.width(), mRect.height());
            mRect.setEmpty();
        } else {
            //--for bug# 34285
            String msg = "SimejiDictionary.class----setKeys()--engine为空";
            if (mThreadId != Thread.currentThread().getId()) {
                msg += "---线程不同";
            }
            Logs.logMessage(msg);
            //--for bug# 34285
        }
    }

    public void undoSelect() {
        if (session != null && engine != null) {
            session.undoSelect();
        }
    }

    private void closeSession() {
        if (engine != null && session != null) {
            engine.destroySession(session);
            session = null;
        }
    }

    private void destoryEngine() {
        if (engine != null) {
            engine.destroy();
        }
        engine = null;
    }

    /**
     * The case flag is 1 after a first shift, 4 with all caps, 3 when the word starts with an
     * upper-case letter without shift, and 0 otherwise.
     */
    @Override
    public ArrayList<KeyboardCallback.Suggestion> getSuggestions(Composer composer, DictionaryConfig context, ProximityInfo proximityinfo, SuggestionSettings suggestionsettings, int i, float[] weightList) {
        final String composingWord = composer.getTypedWord();
        if (TestConfig.testMode) {
            Bundle args = new Bundle();
            args.putString("input", composingWord);
            TimeTracker.startTimer("event_get_suggestions4own", args);
        }
        InputTimingStats.getInstance().startDicSugTimer();
        Candidate[] candidates = null;

        // case flag passed to the engine
        int flag = 0;
        if (composer.isFirstShift()) {
            flag = 1;
        } else if (composer.isAllCaps()) {
            flag = 4;
        } else if (!TextUtils.isEmpty(composingWord)) {
            if (Character.isUpperCase(composingWord.charAt(0))) {
                flag = 3;
            }
        }

        //get Suggestions
        ArrayList<KeyboardCallback.Suggestion> list = new ArrayList<>();
        boolean isForHistory = false;
        long start_time = System.currentTimeMillis();
        if (!TextUtils.isEmpty(composingWord)) {
            // strokes may be null when any character or coordinate is rejected; the word is still
            // passed with null strokes.
            KeyStroke strokes[] = getPointersKeyStore(composer.getTypedWord(), composer.getInputPointers().getXCoordinates(), composer.getInputPointers().getYCoordinates());
            if (mEngineEnable && session != null && engine != null) {
                candidates = session.getCandidates(composingWord, strokes, flag);
            }
        } else {
            // With no composing word, pending key inputs give an empty list at once, and only an
            // empty pending text leads to a history query (getCandidates(0)).
            ArrayList<KeyInput> keyInputList = composer.getKeyInputs();
            if (keyInputList != null && keyInputList.size() != 0) {
                return list;
            }

            if (TextUtils.isEmpty(composer.getPendingText())) {
                isForHistory = true;
                if (mEngineEnable && session != null && engine != null) {
                    candidates = session.getCandidates(0);
                }
            }
        }

        // Scores count down from the top, so three candidates get 2, 1 and 0, and the engine's
        // first choice ranks highest.
        final int length = candidates != null ? candidates.length : 0;
        for (int i2 = 0; i2 < length; i2++) {
            final Candidate candidate = candidates[i2];
            KeyboardCallback.Suggestion suggestion = new KeyboardCallback.Suggestion(candidate.text, (length - 1 - i2), 0, this, 0, 0, isForHistory, false, i2);
            suggestion.isAutoCorrection = candidate.getProperty(61440) != 0;
            suggestion.isKindSimeji = candidate.getProperty(15) == 3;
            suggestion.isHistory = isForHistory;
            suggestion.isComposeForward = candidate.getProperty(768) == 512;
            suggestion.property = candidate.property;
            suggestion.isPreload = candidate.getProperty(240) == 48;
            suggestion.isQuery = candidate.getProperty(240) == 64;
            list.add(suggestion);
        }


        InputTimingStats.getInstance().endDicSugTimer();
        if (TestConfig.testMode) {
            Bundle args = new Bundle();
            args.putString("input", composingWord);
            TimeTracker.endTimer("event_get_suggestions4own", args);
        }
        return list;
    }

    /**
     * All-or-nothing: one undefined character or negative coordinate makes the result null. Pairs
     * beyond the shorter of text and xs are ignored, so "abc" with two x values gives two strokes,
     * and "ab" with xs [10, -1] gives null.
     */
    private KeyStroke[] getPointersKeyStore(String text, int[] xs, int[] ys) {
        int len = Math.min(text.length(), xs.length);
        KeyStroke[] strokes = new KeyStroke[len];
        for (int i = 0; i < len; i++) {
            if (!(Character.isDefined(text.charAt(i)) && xs[i] >= 0 && ys[i] >= 0)) {
                strokes = null;
                break;
            }
            strokes[i] = new KeyStroke(text.charAt(i), xs[i], ys[i]);
        }
        return strokes;
    }

    @Override
    public boolean isInDictionary(String word) {
        return false;
    }

    /**
     * The session is destroyed before the engine because it was created from it; both are then
     * null, and isInitialized returns false.
     */
    @Override
    public void close() {
        closeSession();
        destoryEngine();
        mEngineEnable = false;
        super.close();
    }

    public void onSelect(String word) {
        if (session != null && engine != null) {
            session.select(word);
        }
    }

    public void reset() {
        if (session != null && engine != null) {
            session.reset();
        }
    }

    public void onEnter() {
        if (session != null && engine != null) {
            session.enter();
        }
    }

    /**
     * Empty text is ignored; other text is wrapped as a Candidate with an empty second field and
     * zero numbers before being pushed.
     */
    public void pushHistory(CharSequence charSequence) {
        if (!TextUtils.isEmpty(charSequence)) {
            Candidate candidate = new Candidate(charSequence.toString(), "", 0, 0);
            if (session != null && engine != null) {
                session.pushHistory(candidate);
            }
        }
    }

    /**
     * Ages what the engine has learned (the hourly decay); false when the engine is not open.
     */
    public boolean decay() {
        return engine != null && engine.setProperty("decay", "1");
    }

    public void clearHistory() {
        if (session != null && engine != null) {
            session.clearHistory();
        }
    }

    /**
     * Builds a layout like the visible one (screen width, body height, current subtype, split
     * setting, language switch key only with several subtypes), with the voice key and number row
     * turned off. It keeps only the keys of keyboard 0 whose code is a defined code point, so
     * negative function-key codes are dropped.
     */
    private Key[] createKeyboard(Context context) {
        KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(context, new EditorInfo());
        boolean useSplit = IMEManager.getInstance().getUser().keyboardConfig.isSplitEnabled();
        int width = KeyboardHeightHelper.getScreenWidth(context);
        int height = KeyboardHeightHelper.getBodyHeight(context);
        builder.setKeyboardSize(width, height);
        builder.setLanguage(SubtypeManager.getCurrentSubtype());
        builder.setVoiceKeyEnabled(false);
        builder.setSplitEnabled(useSplit);
        builder.setLanguageSwitchKeyEnabled(SubtypeManager.hasMultipleSubtypes());
        builder.setNumberRowEnabled(false);

        List<Key> keyList = builder.build().getKeyboard(0).getKeys();
        List<Key> list = new LinkedList<>();
        for (int i = 0; i < keyList.size(); i++) {
            Key key = keyList.get(i);
            int code = key.getCode();

            if (Character.isDefined(code)) {
                // The first kept key sets the box, and later keys only widen it: keys at x 0 and x
                // 10, both 10 wide and 10 high, give left 0, right 20, top 0, bottom 10.
                if (mRect.isEmpty()) {
                    mRect.left = key.getX();
                    mRect.top = key.getY();
                    mRect.right = key.getX() + key.getWidth();
                    mRect.bottom = key.getY() + key.getHeight();
                } else {
                    if (key.getX() + key.getWidth() > mRect.right) {
                        mRect.right = key.getX() + key.getWidth();
                    }
                    if (key.getY() + key.getHeight() > mRect.bottom) {
                        mRect.bottom = key.getY() + key.getHeight();
                    }

                    if (key.getX() < mRect.left) {
                        mRect.left = key.getX();
                    }
                    if (key.getY() < mRect.top) {
                        mRect.top = key.getY();
                    }
                }
                list.add(key);
            }
        }
        Key[] keyTotal = new Key[list.size()];
        list.toArray(keyTotal);
        return keyTotal;
    }
}
