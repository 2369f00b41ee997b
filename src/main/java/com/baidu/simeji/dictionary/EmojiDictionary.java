/*
 * Suggests emoji for the word being typed, or for the preceding words when nothing is typed,
 * through a native library that keeps one dictionary handle. getInstance first checks that a
 * dictionary file for the locale exists and matches its expected digest, copying it from assets
 * when needed, and then picks its path with setLang. The next getSuggestions call runs init, which
 * opens the native handle, sets its language and loads the system and user dictionary files. The
 * handle, the language and the enabled flag are static, so every instance shares them and the
 * class works as a singleton. selectEmoji records a choice and saves it, and closeEmoji,
 * finalizeEmoji and close release the handle.
 */
package com.baidu.simeji.dictionary;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.baidu.simeji.IMEManager;
import com.baidu.simeji.annotations.NoProguard;
import com.keyboard.lezhuan.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import app.theme.Composer;
import app.theme.DictionaryConfig;
import app.theme.FileSystemUtils;
import app.theme.KeyboardCallback;
import app.theme.KeyboardLog;
import app.theme.Logs;
import app.theme.MainProcessPrefs;
import app.theme.Md5Utils;
import app.theme.SourceType;
import app.theme.SuggestionSettings;
import app.theme.TestConfig;

@NoProguard
public class EmojiDictionary extends SourceType {

    public static final String TAG = "EmojiDictionary";

    private static EmojiDictionary instance;

    /**
     * Each dictionary file is named prefix + language or language_country +
     * EMOJI_DICTIONARY_VERSION + ".mp3", for example "emoji_en_0.5.mp3"; user files use
     * USER_EMOJI_DICTIONARY_PREFIX and carry no version.
     */
    public static final String EMOJI_DICTIONARY_PREFIX = "emoji_";
    public static final String USER_EMOJI_DICTIONARY_PREFIX = "user_emoji_";
    public static final String EMOJI_DICTIONARY_VERSION = "_0.5";
    /**
     * Passed to the native query as the number of results asked for.
     */
    public static final int MAX_EMOJI_RESULT = 5;

    /**
     * Codes handed to the native setLanguage by init; a language with no code of its own gets
     * LANGUAGE_OTHER.
     */
    public static final int LANGUAGE_OTHER = -1, LANGUAGE_EN = 0, LANGUAGE_IN = 1, LANGUAGE_PT = 2, LANGUAGE_FR = 3, LANGUAGE_ES = 4, LANGUAGE_DE = 5;

    /**
     * Native dictionary handle shared by all instances; 0 means none is open, and every native
     * call here is guarded by a non-zero check.
     */
    private static long mNativeDictionary;
    private static boolean sLoadLibrarySuccess = false;
    private List<EmojiDictionaryBean> mDictionaryBeans = new ArrayList<>();
    /**
     * Asset file name to expected MD5, filled once from two parallel resource arrays and read by
     * isEmojiDictionaryEnable.
     */
    private static HashMap<String, String> mFileNameMd5Map = new HashMap();
    private static String[] mFileNameArray;

    /**
     * Suffix of the file setLang actually chose (language_country or bare language); empty means
     * no language is bound and forces setLang on the next getInstance.
     */
    private static String sLang = "";
    /**
     * Cleared whenever the language changes or close runs, so the next getSuggestions calls init
     * and rebuilds the native state.
     */
    private static boolean isEnable = false;

    private String mDictPath;
    private String mUserDictPath;
    /**
     * Bare language code of the last locale given to setLang; init maps it to a LANGUAGE_* code.
     */
    private static String mLang = "";

    /**
     * Sequences are compared as whole strings by isStatisticEmoji, not emoji by emoji.
     */
    private static final String[] STATISTIC_EMOJIS = new String[]{
            "\uD83D\uDE18" +
                    "\uD83D\uDCA8" +
                    "\uD83D\uDC97" +
                    "\uD83D\uDE0A",     //kiss dash heartpulse blush
            "\uD83C\uDF82" +
                    "\uD83C\uDF89" +
                    "\uD83D\uDC97",     //cake tada heartpulse
            "\uD83D\uDE03" +
                    "\uD83D\uDC9E" +
                    "\uD83D\uDE0D" +
                    "\uD83D\uDE18",     //smiley revolving_hearts heart_eyes kiss
            "\uD83D\uDC89" +
                    "\uD83D\uDE37" +
                    "\uD83D\uDE22" +
                    "\uD83D\uDE37" +
                    "\uD83D\uDC8A",     //syringe mask cry mask pill
            "\uD83C\uDF19" +
                    "\u23F0" +
                    "\uD83D\uDCA4" +
                    "\uD83D\uDCA4",     //crescent_moon alarm_clock zzz zzz
            "\uD83D\uDD0C" +
                "\uD83D\uDD0B" +
                "\uD83D\uDCF2",         //electric_plug battery calling
            "\u23F0" +
                "\uD83D\uDC14" +
                "\u2600",               //alarm_clock chicken sun
            "\uD83D\uDCA4" +
                    "\uD83D\uDE34" +
                    "\uD83D\uDCA4",     //zzz sleeping zzz
            "\uD83D\uDE4F" +
                    "\uD83D\uDC95",     //pray two_hearts
            "\uD83C\uDF89" +
                    "\uD83C\uDF8A" +
                    "\uD83D\uDC9D" +
                    "\uD83C\uDF8A" +
                    "\uD83C\uDF89"      //tada confetti_ball gift_heart confetti_ball tada
    };

    static {
        // If the library fails to load, sLoadLibrarySuccess stays false, init skips the native
        // setup and getSuggestions returns null.
        try {
            System.loadLibrary("simeji_emoji");
            sLoadLibrarySuccess = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            sLoadLibrarySuccess = false;
        }
    }

    private static final ConcurrentHashMap<String, SoftReference<EmojiDictionary>> sLangEmojiDictCache = new ConcurrentHashMap<>();

    private EmojiDictionary() {
        super("emoji");
    }

    /**
     * Prefers the language_country file over the bare language file; for pt_BR it tries
     * "emoji_pt_br_0.5.mp3" and then "emoji_pt_0.5.mp3". If neither exists, the paths and sLang
     * keep their previous values.
     */
    private void setLang(Context context, Locale locale) {
        String langWithCountry = locale.toString().toLowerCase(Locale.ROOT);
        mLang = locale.getLanguage();
        File applicationFilesDir = context.getFilesDir();
        File countryFile = new File(applicationFilesDir + File.separator + "dict", EMOJI_DICTIONARY_PREFIX + langWithCountry + EMOJI_DICTIONARY_VERSION + ".mp3");
        if (countryFile.exists()) {
            mDictPath = countryFile.getPath();
            mUserDictPath = applicationFilesDir + File.separator + "dict" + File.separator + USER_EMOJI_DICTIONARY_PREFIX + langWithCountry + ".mp3";
            sLang = langWithCountry;
        } else {
            File file = new File(applicationFilesDir + File.separator + "dict", EMOJI_DICTIONARY_PREFIX + mLang + EMOJI_DICTIONARY_VERSION + ".mp3");
            if (file.exists()) {
                mDictPath = file.getPath();
                mUserDictPath = applicationFilesDir + File.separator + "dict" + File.separator + USER_EMOJI_DICTIONARY_PREFIX + mLang + ".mp3";
                sLang = mLang;
            }
        }
    }

    /**
     * Any open handle is released first, because mNativeDictionary is static and a new initialize
     * would otherwise replace it without finalizing it.
     */
    private void init() {
        if (instance != null) {
            instance.closeEmoji();
        }

        // isEnable becomes true even when no handle was created; getSuggestions then sees a zero
        // handle and returns null instead of calling init again.
        if (mDictPath != null && sLoadLibrarySuccess) {
            mNativeDictionary = initialize();
            int i = LANGUAGE_OTHER;
            switch (mLang) {
                case "en":
                    i = LANGUAGE_EN;
                    break;
                case "in":
                    i = LANGUAGE_IN;
                    break;
                case "pt":
                    i = LANGUAGE_PT;
                    break;
                case "fr":
                    i = LANGUAGE_FR;
                    break;
                case "es":
                    i = LANGUAGE_ES;
                    break;
                case "de":
                    i = LANGUAGE_DE;
                    break;

            }
            // The language must be set on the handle before reloadDictionaryIfRequired loads the
            // files.
            setLanguage(mNativeDictionary, i);

            if (TestConfig.testMode) {
                KeyboardLog.logDebugTagged(TAG, "initialize over:" + mNativeDictionary);
            }

        }
        reloadDictionaryIfRequired();
        isEnable = true;
    }

    /**
     * Returns null unless a verified file exists for the locale. The language is reset only when
     * nothing is bound yet, or when the locale matches neither form of sLang; for en_US, both
     * "en_us" and "en" count as a match.
     */
    public static EmojiDictionary getInstance(Context context, Locale locale) {

        if (!isEmojiDictionaryEnable(context, locale)) {
            return null;
        }

        if (instance == null) {
            instance = new EmojiDictionary();
            isEnable = false;
            instance.setLang(context, locale);
        } else if (TextUtils.isEmpty(sLang) || (locale != null && !sLang.equals(locale.toString().toLowerCase(Locale.ROOT)) && !sLang.equals(locale.getLanguage()))) {
            isEnable = false;
            instance.setLang(context, locale);
        }
        return instance;
    }

    /**
     * Walks R.array.dictionary and R.array.dictionary_digest as parallel arrays, so index i of one
     * must describe index i of the other. A file already on disk with the wrong hash is deleted
     * and copied again.
     */
    public static void copy() {
        Resources resource = IMEManager.app.getResources();
        if (resource != null) {
            String[] asset = resource.getStringArray(R.array.dictionary);
            String[] digest = resource.getStringArray(R.array.dictionary_digest);
            String output = IMEManager.app.getFilesDir() + File.separator + "dict";
            for (int i = 0; i < asset.length; i++) {
                File file = new File(output, asset[i]);
                if (file != null) {
                    boolean copySuccess = false;
                    if (file.exists() && !Md5Utils.hashFile(file).equals(digest[i])) {
                        file.delete();
                    }
                    if (!file.exists()) {
                        // up to two attempts to copy a file whose md5 matches
                        int needCopy = 2;
                        while (!copySuccess && needCopy > 0) {
                            copySuccess = FileSystemUtils.copyAsset(IMEManager.app, "dict/" + asset[i], file.getAbsolutePath()) && Md5Utils.hashFile(file).equals(digest[i]);
                            if (!copySuccess && file.exists()) {
                                file.delete();
                            }
                            needCopy--;
                        }
                        if (copySuccess) {
                            // Saving the modification time lets isEmojiDictionaryEnable accept
                            // this file later without hashing it again.
                            MainProcessPrefs.putLong3(IMEManager.app, "last_modify_" + asset[i], file.lastModified());
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the bare language file first and then the language_country file, so for en_US it
     * tries "emoji_en_0.5.mp3" before "emoji_en_us_0.5.mp3". A file whose modification time equals
     * the saved one is accepted without hashing. Otherwise it is hashed against the asset digest,
     * and on a match the time is saved; a file with the wrong hash is deleted. A file that is
     * missing is copied from assets only when isAssetsDictExit accepts the name.
     */
    public static boolean isEmojiDictionaryEnable(Context context, Locale locale) {

        //将assets词库文件名及其md5存到map中，用于校验
        if (mFileNameArray == null && mFileNameMd5Map.isEmpty()) {
            Resources resource = context.getResources();
            if (resource != null) {
                String[] asset = resource.getStringArray(R.array.dictionary);
                mFileNameArray = asset;
                String[] digest = resource.getStringArray(R.array.dictionary_digest);
                for (int i = 0; i < asset.length; i++) {
                    mFileNameMd5Map.put(asset[i], digest[i]);
                }
            }
        }

        // Lower-casing with Locale.ROOT keeps file names stable whatever the device locale, for
        // example "en_us" from en_US.
        String langWithCountry = locale.toString().toLowerCase(Locale.ROOT);
        String language = locale.getLanguage();

        File applicationFilesDir = context.getFilesDir();
        File fileLan = new File(applicationFilesDir + File.separator + "dict", EMOJI_DICTIONARY_PREFIX + language + EMOJI_DICTIONARY_VERSION + ".mp3");
        boolean copySucess = false;
        if (fileLan.exists() || (isAssetsDictExit(language) && FileSystemUtils.copyAsset(context, "dict/" + EMOJI_DICTIONARY_PREFIX + language + EMOJI_DICTIONARY_VERSION + ".mp3", fileLan.getAbsolutePath()))) {
            long saveModifyTime = MainProcessPrefs.getLong3(context, "last_modify_" + fileLan.getName(), -1L);
            if (fileLan.lastModified() == saveModifyTime) {
                copySucess = true;
            } else {
                if (Md5Utils.hashFile(fileLan).equals(mFileNameMd5Map.get(EMOJI_DICTIONARY_PREFIX + language + EMOJI_DICTIONARY_VERSION + ".mp3"))) {
                    MainProcessPrefs.putLong3(IMEManager.app, "last_modify_" + fileLan.getName(), fileLan.lastModified());
                    copySucess = true;
                } else {
                    fileLan.delete();
                    Logs.logMessage("init emojiDic fail");
                }
            }
        }
        if (copySucess) {
            return true;
        }

        File fileLanWithCountry = new File(applicationFilesDir + File.separator + "dict", EMOJI_DICTIONARY_PREFIX + langWithCountry + EMOJI_DICTIONARY_VERSION + ".mp3");
        if (fileLanWithCountry.exists() || (isAssetsDictExit(langWithCountry) && FileSystemUtils.copyAsset(context, "dict/" + EMOJI_DICTIONARY_PREFIX + langWithCountry + EMOJI_DICTIONARY_VERSION + ".mp3", fileLanWithCountry.getAbsolutePath()))) {
            long saveModifyTime = MainProcessPrefs.getLong3(context, "last_modify_" + fileLanWithCountry.getName(), -1L);
            if (fileLanWithCountry.lastModified() == saveModifyTime) {
                copySucess = true;
            } else {
                if (Md5Utils.hashFile(fileLanWithCountry).equals(mFileNameMd5Map.get(EMOJI_DICTIONARY_PREFIX + langWithCountry + EMOJI_DICTIONARY_VERSION + ".mp3"))) {
                    MainProcessPrefs.putLong3(IMEManager.app, "last_modify_" + fileLanWithCountry.getName(), fileLanWithCountry.lastModified());
                    copySucess = true;
                } else {
                    fileLanWithCountry.delete();
                    Logs.logMessage("init emojiDic fail");
                }
            }
        }
        return copySucess;
    }

    /**
     * Only bare language codes match, so a name such as "en_us" never triggers an asset copy; that
     * file must already be on disk.
     */
    private static boolean isAssetsDictExit(String language) {
        switch (language) {
            case "en":
            case "in":
            case "pt":
            case "fr":
            case "es":
            case "de":
                return true;
            default:
                return false;
        }
    }


    public native long initialize();

    public native int loadDB(long nativeDictionary, String dictPath, String userDictPath);

    public native int clearDB(long nativeDictionary);

    public native int setLanguage(long nativeDictionary, int language);

    public native int saveDB(long nativeDictionary);

    public native int getSuggestion(long nativeDictionary, String s, int i, boolean history);

    public native int selectSuggestion(long nativeDictionary, int i);

    public native int finalizeEmoji(long nativeDictionary);

    private void reloadDictionaryIfRequired() {
        // Loading needs an open handle, both paths and the library; if any is missing, the handle
        // stays empty of data.
        if (mNativeDictionary != 0 && mDictPath != null && mUserDictPath != null && sLoadLibrarySuccess) {
            loadDB(mNativeDictionary, mDictPath, mUserDictPath);
        }
    }

    /**
     * Returns null when there is no open handle, and otherwise a list, possibly empty, with one
     * entry per bean.
     */
    @Override
    public ArrayList<KeyboardCallback.Suggestion> getSuggestions(Composer composer, DictionaryConfig dictionaryConfig, ProximityInfo proximityInfo, SuggestionSettings suggestionSettings, int maxCandidateSize, float[] weightList) {
        if (!isEnable) {
            init();
        }

        if (TestConfig.testMode) {
            KeyboardLog.logDebugTagged(TAG, "getSuggestion:" + composer.getTypedWord());
        }

        ArrayList<KeyboardCallback.Suggestion> suggestions = null;
        if (mNativeDictionary != 0 && isEnable) {
            // The bean list is cleared right before the native query and read right after it; no
            // Java code here adds to it.
            mDictionaryBeans.clear();

            if (TextUtils.isEmpty(composer.getTypedWord())) {
                DictionaryConfig.WordSlot[] wordSlots = dictionaryConfig.wordSlots;

                StringBuffer sbFinal = new StringBuffer();
                // Takes up to four slots and inserts each one at the front, so slot 0 ends up
                // last: slots ["b", "a"] give "a b". The true flag marks this as a query on
                // previous words.
                for (int n = 0; n < 4 && n < wordSlots.length; n++) {
                    DictionaryConfig.WordSlot wordSlot = wordSlots[n];
                    if (wordSlot != null) {
                        sbFinal.insert(0, wordSlot.word + " ");
                    }
                }

                if (TestConfig.testMode) {
                    KeyboardLog.logDebugTagged(TAG, "getPrevSuggestionResult:" + sbFinal.toString().trim());
                }

                getSuggestion(mNativeDictionary, sbFinal.toString().trim(), MAX_EMOJI_RESULT, true);
            } else {
                getSuggestion(mNativeDictionary, composer.getTypedWord(), MAX_EMOJI_RESULT, false);
            }

            suggestions = new ArrayList<>();
            int size = mDictionaryBeans.size();
            for (int i = 0; i < size; i++) {
                EmojiDictionaryBean emojiDictionaryBean = mDictionaryBeans.get(i);
                // Beans with flag 0 (FLAG_EMOJI) get type 11 and all others get 12; the loop index
                // is passed as the last argument.
                suggestions.add(new KeyboardCallback.Suggestion(emojiDictionaryBean.text, 0, emojiDictionaryBean.flag == 0 ? 11 : 12, this, emojiDictionaryBean.position, 0, i));
            }
        }

        return suggestions;
    }

    @Override
    public boolean isInDictionary(String word) {
        return false;
    }

    /**
     * Saves right after each selection so the learned choice is written to the user dictionary
     * file.
     */
    public void selectEmoji(int index) {
        if (mNativeDictionary != 0) {
            if (TestConfig.testMode) {
                KeyboardLog.logDebugTagged(TAG, "Select Emoji at position:" + index);
            }

            selectSuggestion(mNativeDictionary, index);
            saveDB(mNativeDictionary);
        }
    }

    /**
     * Clearing sLang makes the next getInstance call setLang, which also clears isEnable, so the
     * handle is built again on the next query.
     */
    public static void finalizeEmoji() {
        if (instance != null && !TextUtils.isEmpty(sLang)) {
            sLang = "";
            instance.closeEmoji();
        }
    }

    public void closeEmoji() {
        if (mNativeDictionary != 0) {
            finalizeEmoji(mNativeDictionary);
            mNativeDictionary = 0;
        }
    }

    /**
     * Unlike closeEmoji, this also clears isEnable so the next getSuggestions runs init, then
     * closes the base SourceType.
     */
    @Override
    public void close() {
        if (mNativeDictionary != 0) {
            finalizeEmoji(mNativeDictionary);
            mNativeDictionary = 0;
        }
        isEnable = false;

        super.close();
    }

    /**
     * true if the input emoji is one of the statistic emojis, otherwise false
     */
    public static boolean isStatisticEmoji(String emoji) {
        for (String emojiStr : EmojiDictionary.STATISTIC_EMOJIS) {
            if (emojiStr.equals(emoji)) {
                return true;
            }
        }

        return false;
    }

    /**
     * If emoji has invalid codes, return the emoji with correct codes
     */
    public static String getCorrectEmoji(String emoji) {
        if (emoji != null) {
            String[] split = emoji.split("\\|");
            if (split.length > 1) {
                StringBuffer correctEmoji = new StringBuffer();
                for (String s : split) {
                    correctEmoji.append(s);
                }

                emoji = correctEmoji.toString();
            }
        } else {
            emoji = null;
        }

        return emoji;
    }
}
