/*
 * Holds the emoji lookup tables and manages the downloadable color emoji package. initAsync loads
 * two asset JSON files on a Bolts background thread into maps from emoji to drawable file name and
 * from emoji to its color variants; until that finishes, every lookup sees empty maps.
 * fetchColorEmojiPackage asks a server through Volley for the package address and MD5.
 * downloadPackage fetches the zip, checks that no entry leaves the target directory and unzips it,
 * and getUri and hasRenderableColorEmoji then resolve emoji to files there. Static helpers keep
 * the last chosen variant for each emoji in a separate SharedPreferences file.
 */
package app.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.PaintCompat;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.simeji.IMEManager;
import com.keyboard.lezhuan.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

import bolts.Task;

public final class EmojiDataProvider {
    private static final String TAG = "EmojiDataProvider";
    /** The package's address; the string resource emoji_package_url when unset. */
    public static final String KEY_PACKAGE_URL = "key_emoji_package_url";
    /**
     * Holds the MD5 of the installed package; it is sent to the server and compared with the
     * server's answer.
     */
    private static final String KEY_COLOR_EMOJI_ZIP_MD5 = "key_color_emoji_zip_md5";
    private static final String PREF_NAME_COLOR_EMOJI_HISTORY = "prefs_color_emoji_history";
    /**
     * getHistoryKey appends the base emoji to this prefix to form each history key.
     */
    private static final String PREF_KEY_EMOJI_HISTORY_PREFIX = "key_color_emoj_history_";

    private static volatile EmojiDataProvider instance;
    /**
     * loadEmojiMaps swaps in whole new maps instead of editing these, so readers on other threads
     * see either the old map or the new one through the volatile reference.
     */
    private volatile HashMap<String, String> emojiToDrawableName = new HashMap<>();
    private volatile HashMap<String, List<String>> emojiToColorVariants = new HashMap<>();

    /**
     * A single shared Paint, used only for the PaintCompat.hasGlyph checks.
     */
    private static Paint paint = new Paint();

    private EmojiDataProvider() {
    }

    /**
     * Lazily created with double-checked locking; the volatile field makes the finished instance
     * visible to other threads.
     */
    public static EmojiDataProvider getInstance() {
        if (instance == null) {
            synchronized (EmojiDataProvider.class) {
                if (instance == null) {
                    instance = new EmojiDataProvider();
                }
            }
        }

        return instance;
    }

    public void initAsync(final Context context) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                loadEmojiMaps(context);
                return null;
            }
        });
    }

    /**
     * Holds the class lock, the same one getInstance uses, so two loads never interleave. Each
     * load starts from copies of the current maps, so entries from earlier loads are kept and
     * replaced key by key.
     */
    private void loadEmojiMaps(final Context context) {
        DebugLog.logDebug(TAG, " initInternal ");
        synchronized (EmojiDataProvider.class) {
            HashMap<String, String> drawableNames = new HashMap<>(emojiToDrawableName);
            HashMap<String, List<String>> colorVariants = new HashMap<>(emojiToColorVariants);
            InputStream is = null;
            // If the first file fails to open or parse, the error is printed, entries added before
            // the failure are kept, and the second file is still read.
            try {
                is = context.getAssets().open("emoji/emoji_map.json");
                String content = FileSystemUtils.readAll(new InputStreamReader(is));
                JSONObject jsonObj = new JSONObject(content);
                Iterator<String> keys = jsonObj.keys();
                while (keys.hasNext()) {
                    String name = keys.next();
                    String str = jsonObj.optString(name);
                    drawableNames.put(name, str);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(is);
            }

            try {
                is = context.getAssets().open("emoji/emoji_color_map.json");
                String content = FileSystemUtils.readAll(new InputStreamReader(is));
                JSONObject jsonObj = new JSONObject(content);
                Iterator<String> keys = jsonObj.keys();
                while (keys.hasNext()) {
                    String name = keys.next();
                    // Each value is a JSON array of variant strings, converted to a List through
                    // JsonUtils.
                    List<String> arr = JsonUtils.fromJsonList(jsonObj.optJSONArray(name).toString(), String[].class);
                    colorVariants.put(name, arr);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(is);
            }
            // The new maps are published only after both files have been read.
            emojiToDrawableName = drawableNames;
            emojiToColorVariants = colorVariants;
        }
    }

    public boolean containsEmoji(String emoji) {
        return emojiToDrawableName.containsKey(emoji);
    }

    public boolean hasColorVariants(String emoji) {
        return emojiToColorVariants.containsKey(emoji);
    }

    /**
     * Never returns null: an unknown emoji gets a fresh empty list, and a known one gets the
     * stored list itself.
     */
    public List<String> getColorVariants(String emoji) {
        List<String> arr = emojiToColorVariants.get(emoji);

        if (arr == null) {
            return new ArrayList<>();
        }

        return arr;
    }

    public Drawable getDrawable(String emoji) {
        String name = emojiToDrawableName.get(emoji);
        if (name == null) {
            return null;
        }

        int id = getDrawableResId(emoji);
        return id == 0 ? null : ContextCompat.getDrawable(IMEManager.app, id);
    }

    public int getDrawableResId(String emoji) {
        String name = emojiToDrawableName.get(emoji);
        // The resource name is the mapped file name without its .png suffix; the method returns 0
        // when the emoji has no mapping.
        return name == null ? 0 : ResourceUtils.getResourceId(IMEManager.app, "drawable", name.replace(".png", ""));
    }

    /**
     * Stops a second download from starting while one is running; both download callbacks reset
     * it.
     */
    private boolean downloading = false;
    public void fetchColorEmojiPackage(final Context context) {
        String localMd5 = MainProcessPrefs.getString3(context, KEY_COLOR_EMOJI_ZIP_MD5, "");
        // If the package directory is missing, the stored MD5 is cleared so that the request
        // reports no installed package.
        if (!FileSystemUtils.isDir(getPackageDir())) {
            localMd5 = "";
            MainProcessPrefs.putString3(IMEManager.app, KEY_COLOR_EMOJI_ZIP_MD5, "");
        }

        String address = MultiProcessPrefs.getString(context, KEY_PACKAGE_URL, null);
        if (TextUtils.isEmpty(address)) {
            address = context.getString(R.string.emoji_package_url);
        }
        Uri.Builder builder = Uri.parse(address).buildUpon();
        // The request carries a fixed version_code of 1 and the local MD5, which is empty when no
        // package is installed.
        builder.appendQueryParameter("version_code", Integer.toString(1));
        builder.appendQueryParameter("md5", localMd5);

        final String finalLocalMd5 = localMd5;
        VolleyHelper.add(new JsonObjectRequest(0, builder.build().toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    DebugLog.logDebug(TAG, "response:" + response.toString());
                    JSONObject msg = response.optJSONObject("message");
                    if (msg != null) {
                        int code = msg.optInt("code");
                        if (code == 200) {
                            JSONObject result = response.optJSONObject("result");
                            if (result != null) {
                                DebugLog.logDebug(TAG, "color emoji zip url fetch success");
                                String url = result.optString("url");
                                String md5 = result.optString("md5");
                                // True only when a package is installed and the server's MD5
                                // differs: an empty local value gives false, while a local "a"
                                // against a server "b" gives true.
                                boolean redownload = !TextUtils.isEmpty(finalLocalMd5) && !finalLocalMd5.equals(md5);
                                downloadPackage(url, md5, redownload);
                            }
                        } else {
                            DebugLog.logDebug(TAG, "response code:" + code);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logDebug(TAG, error.getMessage());
            }
        }));
    }

    private void downloadPackage(String url, final String md5, boolean redownload) {
        // Does nothing when offline, when the url is empty, or while another download is running.
        if (!DownloadManager.isNetworkAvailable(IMEManager.app) || TextUtils.isEmpty(url)) {
            return;
        }

        if (downloading) {
            return;
        }

        downloading = true;
        DownloadManager.DownloadInfo info = new DownloadManager.DownloadInfo(null, new DownloadManager.DownloadListenerAdapter() {
            @Override
            public void onFinish(DownloadManager.DownloadInfo downloadInfo) {
                try {
                    // The check runs before the MD5 is stored and before the unzip, so an
                    // IOException from it skips both.
                    checkZipEntries(downloadInfo.path, getPackageDir());
                    MainProcessPrefs.putString3(IMEManager.app, KEY_COLOR_EMOJI_ZIP_MD5, md5);
                    FileSystemUtils.unzip(downloadInfo.path, getPackageDir());
                    DebugLog.logDebug(TAG, "color emoji unzip success");
                } catch (IOException e) {
                    DebugLog.logDebug(TAG, "color emoji unzip failed");
                    e.printStackTrace();
                } finally {
                    // Cleared after success and after an IOException alike.
                    downloading = false;
                }
            }

            @Override
            public void onError(DownloadManager.DownloadInfo downloadInfo) {
                DebugLog.logDebug(TAG, "color emoji zip download failed");
                downloading = false;
            }
        });
        // DownloadManager is asked to verify the downloaded file against the server's MD5.
        info.verifyMd5 = true;
        info.md5 = md5;
        info.url = url;
        // The zip is saved next to the package directory as colorEmoji.zip, and any old file or
        // directory at that path is deleted first.
        info.path = getPackageDir() + ".zip";
        FileSystemUtils.deleteRecursive(new File(info.path));
        DownloadManager.enqueue(info);
    }

    private String getPackageDir() {
        return StorageUtil.getNamedDir(IMEManager.app, "emoji") + "/colorEmoji";
    }

    /**
     * Throws for any entry whose canonical target lies outside destDir, such as a name with ../.
     * Comparing against the canonical path plus a trailing separator stops a sibling such as
     * colorEmojiX from passing as a prefix of colorEmoji. The second test allows an entry that
     * resolves to destDir itself.
     */
    private static void checkZipEntries(String zipPath, String destDir) throws IOException {
        String base = new File(destDir).getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String target = new File(destDir, entry.getName()).getCanonicalPath();
                if (!target.startsWith(base) && !(target + File.separator).equals(base)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * Returns a file URI only when the mapped file exists in the unzipped package, and null
     * otherwise; callers use this to tell whether the package covers an emoji.
     */
    public Uri getUri(String emoji) {
        String path = getDrawablePath(emoji);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                return Uri.fromFile(file);
            }
        }

        return null;
    }

    public String getDrawablePath(String emoji) {
        String name = emojiToDrawableName.get(emoji);
        // The file name from emoji_map.json is used as it stands, .png included.
        return name == null ? null : getPackageDir() + "/drawable/" + name;
    }

    public boolean isPackageReady() {
        return FileSystemUtils.isDir(getPackageDir());
    }

    /**
     * True only when the emoji has variants, the package directory exists and at least one variant
     * has a file. When the recent pages use a GlyphFilteredEmojiSource, the font must also have a
     * glyph for every variant.
     */
    public boolean hasRenderableColorEmoji(String emoji) {
        if (!hasColorVariants(emoji) || !isPackageReady()) {
            return false;
        }

        List<String> emojis = getColorVariants(emoji);
        if (emojis == null || emojis.isEmpty()) {
            return false;
        }

        boolean available = false;
        for (String s : emojis) {
            if (getUri(s) != null) {
                available = true;
                break;
            }
        }

        boolean supported = false;
        if (RecentEmojiPages.getInstance().getDataSource() instanceof GlyphFilteredEmojiSource) {
            supported = true;
            for (String s : emojis) {
                if (!PaintCompat.hasGlyph(paint, s)) {
                    supported = false;
                    break;
                }
            }
        } else {
            supported = true;
        }

        return supported && available;
    }

    /**
     * For a base emoji x, the key is key_color_emoj_history_ followed by x; the category page
     * stores the last picked variant under it.
     */
    public static String getHistoryKey(String emoji) {
        return PREF_KEY_EMOJI_HISTORY_PREFIX + emoji;
    }

    public static String getHistoryPref(Context context, String key, String defValue) {
        prepareHistoryPrefs(context);
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_COLOR_EMOJI_HISTORY, Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    public static void putHistoryPref(Context context, String key, String value) {
        prepareHistoryPrefs(context);
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_COLOR_EMOJI_HISTORY, Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).apply();
    }

    public static void prepareHistoryPrefs(Context context) {
    }
}
