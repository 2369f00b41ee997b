/*
 * Manages the language dictionaries behind suggestions. It lazily parses a JSON catalogue of
 * per-language dictionary entries from app files, copying it from assets when parsing fails, and
 * answers whether a language is ready or has files installed. downloadAll looks up a catalogue
 * entry, compares each file's catalogue md5 with the stored md5 and the file on disk, and enqueues
 * a DownloadInfo that carries a DictionaryTask payload. The listener's finish and error callbacks
 * then update the readiness cache, broadcast an install and store the new md5. installBundledDicts
 * copies the bundled English files on a background task. All calls share the static dictsData,
 * readyCache and dictsReady.
 */
package app.theme;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.dictionary.EmojiDictionary;
import com.baidu.simeji.dictionary.SimejiDictionary;
import com.google.gson.Gson;
import com.keyboard.lezhuan.R;

import app.theme.DictsData.DictsLanguageGroup;
import app.theme.DownloadManager.DownloadInfo;
import app.theme.DownloadManager.DownloadListenerAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

public class DictionaryUtils {

    /**
     * Preference key whose value replaces the string resource as the base that dictUrl prepends to
     * relative catalogue urls.
     */
    public static final String KEY_DICT_BASE_URL = "key_dict_base_url";
    /**
     * Parsed catalogue, filled lazily by ensureDictsLoaded; while it is null, isDictReady empties
     * readyCache.
     */
    private static DictsData dictsData;
    /**
     * English readiness, set only by installBundledDicts from whether every bundled file was
     * copied; isDictReady returns it for "en" instead of the cache.
     */
    private static boolean dictsReady = false;
    /**
     * Readiness per language, keyed by the part of a dict id before "_"; isDictReady fills it from
     * the catalogue and download results of type 1 overwrite it.
     */
    private static Map<String, Boolean> readyCache;
    /**
     * Default listener for downloads queued without one: finishes go to onDownloadFinished, and a
     * failed type-1 download marks its language not ready.
     */
    public static DownloadListenerAdapter dictListener;

    static {
        dictsData = null;
        readyCache = new HashMap<String, Boolean>();
        dictListener = new DownloadListenerAdapter() {

            @Override
            public void onFinish(DownloadInfo info) {
                DictionaryUtils.onDownloadFinished(info);
            }

            @Override
            public void onError(DownloadInfo info) {
                if (info != null && info.payload != null && info.payload instanceof DictionaryTask) {
                    DictionaryTask task = (DictionaryTask) info.payload;
                    String language = DictionaryUtils.extractLanguage(task.dictId);

                    // Only type 1 (system and emoji files, per the enqueue helpers) affects
                    // readiness; a failed main-dictionary download (type 2) leaves the cache
                    // unchanged.
                    if (1 == task.type) {
                        readyCache.put(language, false);
                    }
                }
            }
        };
    }

    /**
     * Locale.US.toString() is "en_US", so "en_us" matches but plain "en" does not.
     */
    public static boolean isEnglishLocale(String locale) {
        return locale != null && locale.equalsIgnoreCase(Locale.US
                .toString());
    }


    /**
     * For a type-1 entry the answer is the cached readiness; for any other entry it is whether
     * main.mp3 exists under either the locale's folder or the language's folder.
     */
    private static boolean isSuggestionAvailable(final String locale, final String language) {
        boolean installed = false;
        ensureDictsLoaded();
        DictsLanguageGroup.DictEntry info = findDictInfo(locale, language);
        if (info != null) {
            if (info.getType() == 1) {
                installed = isDictReady(language);
            } else {
                installed = hasMainDict(locale) || hasMainDict(language);
            }
        }
        return installed;
    }


    /**
     * Each language's cache entry is computed once: true when the catalogue has an entry for it
     * with a system dictionary url. Downloads of type 1 later overwrite it.
     */
    public static boolean isDictReady(String language) {
        boolean isReady = false;
        // Entries computed before the catalogue loaded could be stale, so they are dropped while
        // it is absent; findDictInfo then loads it.
        if (dictsData == null) {
            readyCache.clear();
        }
        if (!readyCache.containsKey(language)) {
            DictsLanguageGroup.DictEntry info = findDictInfo(language, language);
            readyCache.put(language, info != null && info.getSystemDict() != null
                    && info.getSystemDict().getUrl() != null);
        }
        // "en" always answers from the bundled copy's result, so a cached value for English has no
        // effect.
        if ("en".equals(language)) {
            isReady = dictsReady;
        } else {
            Boolean ready = readyCache.get(language);
            if (ready != null) {
                isReady = ready;
            }
        }
        return isReady;
    }

    /**
     * Files sit at <filesDir>/dict/<lang>/<fileName>; for example "en" and "sys.dic" gives
     * .../dict/en/sys.dic. lang is used as given, while enqueueDownload lowercases the folder.
     */
    private static boolean dictFileExists(String lang, String fileName) {
        String dictStoragePath = IMEManager.app.getFilesDir().getAbsolutePath() + "/dict/";
        String path = dictStoragePath + lang + File.separator
                + fileName;
        File dictFile = new File(path);

        return dictFile.exists();
    }

    public static boolean hasMainDict(String lang) {
        return dictFileExists(lang, "main.mp3");
    }

    public static boolean hasSystemDict(String lang) {
        return dictFileExists(lang, "sys.dic");
    }

    public static boolean hasEmojiDict(String lang) {
        return dictFileExists(lang, "emoji.dic");
    }

    /**
     * If parsing fails, the catalogue is copied from assets up to two times and parsed once more;
     * an exception from that second parse reaches the caller.
     */
    private static void loadDictsData() {
        try {
            dictsData = parseDictsData(getDictsDataPath());
        } catch (Exception e) {
            if (!copyDictsDataFile()) {
                // try again
                copyDictsDataFile();
            }
            dictsData = parseDictsData(getDictsDataPath());
        }
    }


    /**
     * Empty JSON gives null, which leaves the catalogue unloaded so the next ensureDictsLoaded
     * tries again. Malformed JSON is logged and rethrown so that loadDictsData falls back to the
     * asset copy.
     */
    private static DictsData parseDictsData(String dictsDataPath) {
        DictsData dictsData;
        String json = readDictsJson(dictsDataPath);
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(json)) {
            try {
                dictsData = gson.fromJson(json, DictsData.class);
            } catch (Exception e) {
                Logs.logException(e);
                throw new RuntimeException(e);
            }
        } else {
            dictsData = null;
        }
        return dictsData;
    }

    private static String readDictsJson(String dictsDataPath) {
        return FileSystemUtils.readFile(dictsDataPath);
    }

    private static void ensureDictsLoaded() {
        if (dictsData == null) {
            loadDictsData();
        }
    }

    /**
     * Records the installed version of one file. onDownloadFinished passes the task's key and md5,
     * and enqueueDownload later compares that value with the catalogue's md5.
     */
    public static void setDictVersion(String md5Key, String md5) {
        MultiProcessPrefs.putString(IMEManager.app.getApplicationContext(), md5Key, md5);
    }

    private static String getDictsDataPath() {
        return IMEManager.app.getApplicationContext().getFilesDir() + "/dict/dictsDataNew";
    }

    /**
     * Copies each bundled English file named in R.array.own_dictionary from assets/dict/en and
     * checks it against the md5 at the same index in R.array.dictionary_md5. When update is true,
     * the catalogue is recopied first. The overall result becomes dictsReady, emoji data is
     * copied, and on success a local dictionary-update broadcast is sent from the UI thread.
     */
    public static void installBundledDicts(final boolean update) {
        Task.callInBackground(new Callable<Boolean>() {
                            String[] dictNames;
                            HashMap<String, String> md5Map = new HashMap<String, String>();

                            @Override
                            public Boolean call() {
                                return copyDicts();
                            }

                            public Boolean copyDicts() {
                                boolean success = true;
                                Resources resources = IMEManager.app.getResources();
                                if (resources != null) {
                                    String[] dicts = resources.getStringArray(R.array.own_dictionary);
                                    dictNames = dicts;
                                    String[] md5s = resources.getStringArray(R.array.dictionary_md5);
                                    // The two arrays are paired by index, so dictionary_md5 needs
                                    // at least as many items as own_dictionary.
                                    for (int i = 0; i < dicts.length; i++) {
                                        md5Map.put(dicts[i], md5s[i]);
                                    }
                                }
                                if (update) {
                                    boolean updated = copyDictsDataFile();
                                    if (!updated) {
                                        copyDictsDataFile();
                                    }
                                }
                                boolean bundleSuccess;
                                for (String dictName : dictNames) {
                                    bundleSuccess = false;
                                    // Each file gets two attempts. A file that fails both makes
                                    // the overall result false, but the remaining files are still
                                    // copied.
                                    int tryCount = 2;
                                    while (tryCount > 0) {
                                        if (FileSystemUtils.ensureAssetCopied(IMEManager.app, "dict/en/" + dictName, md5Map.get(dictName),
                                                SimejiDictionary.getDictDir("en") + File.separator + dictName)) {

                                            bundleSuccess = true;
                                            break;
                                        }
                                        tryCount--;
                                    }

                                    if (!bundleSuccess) {
                                        success = false;
                                    }
                                }

                                dictsReady = success;
                                EmojiDictionary.copy();
                                return success;
                            }
                        }
        ).continueWith(

                new Continuation<Boolean, Void>() {
                    @Override
                    public Void then(Task<Boolean> task) {
                        // Runs on the UI thread once the background copy ends; only a fully
                        // successful copy is broadcast.
                        if (task.getResult()) {
                            Intent intent = new Intent("com.funkeyboard.action.DICTIONARY_UPDATE");
                            LocalBroadcastManager.getInstance(IMEManager.app).sendBroadcast(intent);
                        }
                        return null;
                    }
                }
                , Task.UI_THREAD_EXECUTOR).

                continueWith(new Continuation<Void, Void>() {

                            @Override
                            public Void then(Task<Void> task) {
                                return null;
                            }
                        }
                        , Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Copies the catalogue asset dict/dictsDataNew into the dictionary folder and reports whether
     * the copy succeeded.
     */
    private static boolean copyDictsDataFile() {
        return FileSystemUtils.copyAsset(IMEManager.app.getApplicationContext(), "dict/dictsDataNew",
                SimejiDictionary.getDictDir("") + File.separator + "dictsDataNew");
    }

    /**
     * Seeds stored md5 versions under fixed keys for the bundled data: the English main
     * dictionary's is the md5 of assets/dict/en/main.mp3 (R.array.dictionary_md5), so the
     * catalogue's same version is not downloaded again.
     */
    public static void setDefaultMd5s() {
        MultiProcessPrefs.putString(IMEManager.app.getApplicationContext(), "md5_google_dic_en", "0af62effb368fc4862196443bef6ed8b");
        MultiProcessPrefs.putString(IMEManager.app.getApplicationContext(), "new_dicts_data", "b0eef659be5ba33eb46221a62d696aa8");
    }

    /**
     * Returns the text before the first underscore: "en_US" gives "en", and "pt" stays "pt".
     */
    public static String extractLanguage(String dictId) {
        return dictId.split("_")[0];
    }

    /**
     * Returns the entry whose language equals locale (ignoring case), otherwise one equal to
     * subLocale, otherwise createDefault(). For example, ("en_US", "en") picks an "en_US" entry if
     * the catalogue lists one, or else "en". A found entry's language is lowercased in place, so
     * later lookups and folder names use the lowercase form.
     */
    public static DictsData.DictsLanguageGroup.DictEntry findDictInfo(String locale, String subLocale) {
        ensureDictsLoaded();
        DictsLanguageGroup.DictEntry info = DictsLanguageGroup.DictEntry.createDefault();

        String[] languageCode = {"", ""};
        if (dictsData != null) {
            List<DictsLanguageGroup.DictEntry> dicts = dictsData.getData().getDicts();
            DictsLanguageGroup.DictEntry temp = null;
            for (int i = 0; i < dicts.size(); i++) {
                DictsLanguageGroup.DictEntry entry = dicts.get(i);
                if (entry.getLanguage().equalsIgnoreCase(locale)) {
                    temp = entry;
                    info = temp;
                    break;
                }
            }

            // fall back to the sub locale when the locale itself has no entry
            if (temp == null) {
                for (DictsLanguageGroup.DictEntry dictEntry : dicts) {
                    if (dictEntry.getLanguage().equalsIgnoreCase(subLocale)) {
                        info = dictEntry;
                        break;
                    }
                }
            }

            if (info != null) {
                info.setLanguage(info.getLanguage().toLowerCase());
            }
        }
        return info;
    }

    public static String emojiMd5Key(String dictId) {
        return "md5_emoji_dic_" + dictId;
    }

    /**
     * The key is per dict id; "en" gives md5_google_dic_en, which is the key setDefaultMd5s seeds.
     */
    public static String googleMd5Key(String dictId) {
        return "md5_google_dic_" + dictId;
    }

    public static String systemMd5Key(String dictId) {
        return "md5_system_dic_" + dictId;
    }

    /**
     * An unrecorded version reads as empty, which never equals a non-empty catalogue md5, so
     * enqueueDownload fetches the file.
     */
    public static String getSystemMd5(String dictId) {
        String key = systemMd5Key(dictId);
        return MultiProcessPrefs.getString(IMEManager.app.getApplicationContext(), key, "");
    }

    public static String getEmojiMd5(String dictId) {
        String key = emojiMd5Key(dictId);
        return MultiProcessPrefs.getString(IMEManager.app.getApplicationContext(), key, "");
    }

    public static String getGoogleMd5(String dictId) {
        String key = googleMd5Key(dictId);
        return MultiProcessPrefs.getString(IMEManager.app.getApplicationContext(), key, "");
    }


    /**
     * No listener is passed, so startDownloadTask uses dictListener.
     */
    public static void requestDownload(final String locale, final String dictId) {
        downloadDict(locale, dictId, null, false);
    }

    public static void downloadDict(final String locale, final String dictId, final DownloadListenerAdapter listenerAdapter, boolean immediately) {
        downloadAll(locale, dictId, listenerAdapter);
    }

    /**
     * Queues up to three files for the entry found by (locale, dictId). The main dictionary is
     * stored and versioned under the entry's language, while the system and emoji files use dictId
     * as given. For example, locale "en_US", dictId "en" and an "en_US" entry put main.mp3 under
     * en_us but sys.dic under en.
     */
    public static void downloadAll(String locale, String dictId, DownloadListenerAdapter listenerAdapter) {
        final DictsLanguageGroup.DictEntry info = findDictInfo(locale, dictId);

        if (info != null) {
            if (info.getMainDict() != null) {
                enqueueMainDict(locale, info.getLanguage(), info.getMainDict().getUrl(), googleMd5Key(info.getLanguage()), "main.mp3", info.getMainDict().getMd5(), listenerAdapter);
            }

            if (info.getSystemDict() != null) {
                enqueueSystemDict(locale, dictId, info.getSystemDict().getUrl(), systemMd5Key(dictId), "sys.dic", info.getSystemDict().getMd5(), listenerAdapter);
            }

            if (info.getEmojiDict() != null) {
                enqueueEmojiDict(locale, dictId, info.getEmojiDict().getUrl(), emojiMd5Key(dictId), "emoji.dic", info.getEmojiDict().getMd5(), listenerAdapter);
            }
        }

    }

    /**
     * Main dictionaries are type 2, which readiness ignores; system and emoji files are type 1.
     */
    private static void enqueueMainDict(String locale, String dictId, String url, String versionKey, String filename, String md5, DownloadListenerAdapter listenerAdapter) {
        enqueueDownload(locale, dictId, url, versionKey, filename, md5, getGoogleMd5(dictId), hasMainDict(dictId), 2, listenerAdapter);
    }

    private static void enqueueEmojiDict(String locale, String dictId, String url, String versionKey, String filename, String md5, DownloadListenerAdapter listenerAdapter) {
        enqueueDownload(locale, dictId, url, versionKey, filename, md5, getEmojiMd5(dictId), hasEmojiDict(dictId), 1, listenerAdapter);
    }

    private static void enqueueSystemDict(String locale, String dictId, String url, String versionKey, String filename, String md5, DownloadListenerAdapter listenerAdapter) {
        enqueueDownload(locale, dictId, url, versionKey, filename, md5, getSystemMd5(dictId), hasSystemDict(dictId), 1, listenerAdapter);
    }

    /**
     * Skips the download when the catalogue gives no md5, or when the stored md5 equals it
     * (ignoring case) and the file exists. A missing file or a new md5 queues a download. The path
     * lowercases dictId, so "EN" with "sys.dic" gives <filesDir>/dict/en/sys.dic.
     */
    private static void enqueueDownload(String locale, String dictId, String url, String versionKey, String filename, String currMd5, String prevMd5, boolean hasDict, int type, DownloadListenerAdapter listenerAdapter) {
        //no new dict
        if (TextUtils.isEmpty(currMd5)) {
            return;
        }
        if (prevMd5.equalsIgnoreCase(currMd5) && hasDict) {
            return;
        }

        DictionaryTask task = new DictionaryTask();
        task.locale = locale;
        task.dictId = dictId;
        task.url = url;
        task.md5Key = versionKey;
        task.type = type;
        task.filePath = IMEManager.app.getApplicationContext().getFilesDir().getAbsolutePath() + "/dict/" + dictId.toLowerCase() + File.separator + filename;
        task.listener = listenerAdapter;
        task.md5 = currMd5;

        startDownloadTask(task);
    }

    /**
     * True only when expected is non-empty, equals actual ignoring case, and matchFile is true;
     * actual must not be null.
     */
    public static boolean isMd5Matching(String expected, String actual, boolean matchFile) {
        return !TextUtils.isEmpty(expected) && actual.equalsIgnoreCase(expected) && matchFile;
    }


    /**
     * A caller's listener replaces dictListener, so readiness and stored versions update only if
     * that listener calls onDownloadFinished. The download overwrites any existing file and is
     * checked against the catalogue md5.
     */
    private static void startDownloadTask(DictionaryTask dictionaryTask) {
        DownloadInfo task;
        if (dictionaryTask.listener != null) {
            task = new DownloadInfo(null, dictionaryTask.listener);
        } else {
            task = new DownloadInfo(null, dictListener);
        }
        task.payload = dictionaryTask;
        task.url = dictUrl(dictionaryTask.url);
        task.path = dictionaryTask.filePath;
        task.overwrite = true;
        task.verifyMd5 = true;
        task.md5 = dictionaryTask.md5;
        task.name = dictionaryTask.locale;
        DownloadManager.enqueue(task);
    }

    /**
     * The catalogue's urls are relative to the dictionary server's address: the setting
     * key_dict_base_url, or the string resource dict_base_url when that is unset.
     */
    private static String dictUrl(String url) {
        // Null and absolute urls (those containing "://") pass unchanged. A relative url such as
        // "en/sys.dic" becomes base + "en/sys.dic", so the base must end with its own slash.
        if (url == null || url.contains("://")) {
            return url;
        }
        return MultiProcessPrefs.getString(IMEManager.app, KEY_DICT_BASE_URL,
                IMEManager.app.getString(R.string.dict_base_url)) + url;
    }

    /**
     * Broadcasts an install, with language and type extras, when suggestions are now available for
     * the task's locale or language. The md5 is stored last, so enqueueDownload skips this version
     * next time.
     */
    public static void onDownloadFinished(DownloadInfo info) {
        if (info != null && info.payload instanceof DictionaryTask) {
            DictionaryTask dictionaryTask = (DictionaryTask) info.payload;
            final String language = extractLanguage(dictionaryTask.dictId);
            // Readiness is set first, so an earlier failure's cached false doesn't hide the install.
            if (1 == dictionaryTask.type) {
                readyCache.put(language, true);
            }

            boolean suggestionAvailable;
            // The locale is lowercased to match the lowercase folders that downloads write, which
            // hasMainDict checks.
            suggestionAvailable = isSuggestionAvailable(dictionaryTask.locale == null ? null
                    : dictionaryTask.locale.toLowerCase(), language);
            if (suggestionAvailable) {
                final Intent intent = new Intent("com.funkeyboard.action.DICTIONARY_INSTALL");
                intent.putExtra("extra_lang", language);
                intent.putExtra("extra_type", dictionaryTask.type);
                IMEManager.app.sendBroadcast(intent);
            }

            setDictVersion(dictionaryTask.md5Key, dictionaryTask.md5);
        }
    }

    public static Locale getLocale() {
        return SubtypeManager.getCurrentSubtype().getLocale();
    }

    /**
     * For a current locale of en_US this gives "en".
     */
    public static String getCurrentLanguage() {
        return extractLanguage(DictionaryUtils.getLocale().toString());
    }

    /**
     * Payload that each DownloadInfo carries from enqueueDownload to the listener callbacks. type
     * is 1 for system or emoji files and 2 for the main one, and md5Key with md5 is what
     * onDownloadFinished stores.
     */
    public static class DictionaryTask {

        public String locale;
        public String dictId;
        public String url;
        public int type;
        public String md5Key;
        public String md5;
        public String filePath;
        public DownloadListenerAdapter listener;
    }

}
