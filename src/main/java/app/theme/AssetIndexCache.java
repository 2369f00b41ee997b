/*
 * Answers whether an asset path is a file or a directory and which names a directory holds,
 * caching each answer in static maps under a package-qualified key. getEntry probes a path and,
 * for directories, prefers a "files.index" JSON manifest, which AssetIndexLoader walks recursively
 * to fill the shared cache for every path it names. assetExists and isAssetListed keep separate
 * boolean maps, and isAssetListed answers through the parent's entry from getEntry. readAssetText
 * returns an asset as UTF-8 text and unzips it first when it starts with the gzip magic.
 */
package app.theme;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A cache for asset files, especially directory listings.
 */
public class AssetIndexCache {
    /**
     * A file has isFile true and children null; a directory has isFile false and the names of its
     * direct children.
     */
    static class AssetEntry {
        public boolean isFile;
        public String[] children;

        private AssetEntry() {
        }
    }

    /**
     * Turns a manifest into AssetEntry objects in the map given by setMemoryCache; the callers
     * here pass the static cache so that getEntry sees the results.
     */
    static class AssetIndexLoader {
        private Map<String, AssetEntry> cache = new HashMap<>();

        private AssetIndexLoader() {
        }

        /**
         * This swaps in the given map rather than copying into it, so it must run before
         * loadIndex.
         */
        public AssetIndexLoader setMemoryCache(Map<String, AssetEntry> cache) {
            this.cache = cache;
            return this;
        }

        /**
         * Any failure, such as a missing asset or text that is not a JSON array, is printed and
         * swallowed, keeping whatever was registered so far.
         */
        public void loadIndex(Context app, String baseDir, String indexFile0) {
            try {
                String indexText = AssetIndexCache.readAssetText(app, baseDir + "/" + indexFile0);
                JSONArray indexFile = new JSONArray(indexText);
                registerEntries(app, baseDir, indexFile, new ArrayList<String>());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Items of type "file" or "directory" add their name to parentChildren and are cached
         * under their full path; other types are skipped. Example: with baseDir "themes",
         * {"type":"directory","name":"a","contents":[{"type":"file","name":"b.png"}]} caches
         * "themes/a/b.png" as a file and "themes/a" as a directory with children ["b.png"].
         */
        private void registerEntries(Context app, String baseDir, JSONArray indexFile, List<String> parentChildren) {
            for (int i = 0; i < indexFile.length(); i++) {
                JSONObject obj = indexFile.optJSONObject(i);

                String type = obj.optString("type");
                String name = obj.optString("name");
                JSONArray contents = obj.optJSONArray("contents");

                String fullName;

                switch (type) {
                    case "file":
                        fullName = baseDir + "/" + name;
                        parentChildren.add(name);
                        AssetEntry e = new AssetEntry();
                        e.isFile = true;
                        e.children = null;
                        String key = cacheKey(app, fullName);
                        cache.put(key, e);
                        break;
                    case "directory":
                        // A directory named "." stands for baseDir itself, and this is the only
                        // way an entry keyed by baseDir gets created.
                        fullName = ".".equals(name) ? baseDir : baseDir + "/" + name;
                        parentChildren.add(name);
                        List<String> childList = new ArrayList<>();
                        // The recursion runs first so that childList is complete before it becomes
                        // the directory's children array.
                        registerEntries(app, fullName, contents, childList);
                        e = new AssetEntry();
                        e.isFile = false;
                        e.children = childList.toArray(new String[childList.size()]);
                        key = cacheKey(app, fullName);
                        cache.put(key, e);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Filled both by getEntry and by every manifest load.
     */
    private static Map<String, AssetEntry> cache = new HashMap<>();
    private static Map<String, Boolean> assetExistsMap = new HashMap<>();
    private static Map<String, Boolean> assetListedMap = new HashMap<>();

    /**
     * Returns null when openFd succeeds or yields null. It returns a Boolean only when openFd
     * throws, and getEntry reads true as a file and false as a directory.
     */
    private static Boolean probeFileDescriptor(AssetManager assets, String path) {
        Boolean result = null;

        AssetFileDescriptor afd = null;
        try {
            afd = assets.openFd(path);
            if (afd == null) {
                return null;
            }
        } catch (Exception e) {
            // true unless the failure message ends with the requested path
            String es = e.toString();
            result = !es.endsWith(path);
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * Example: package "my.app" and path "themes/a" give the key "my.app:themes/a".
     */
    private static String cacheKey(Context app, String path) {
        return app.getPackageName() + ":" + path;
    }

    /**
     * A null path means the asset root "". An entry that could not be built is not cached, so a
     * later call tries again.
     */
    private static AssetEntry getEntry(Context app, String path) {
        if (path == null) {
            path = "";
        }

        String key = cacheKey(app, path);
        AssetEntry entry = cache.get(key);

        if (entry == null) {
            try {
                AssetEntry e = new AssetEntry();
                AssetManager assets = app.getAssets();
                String[] children = null;

                Boolean isFileBool = probeFileDescriptor(assets, path);
                if (isFileBool != null) {
                    if (isFileBool) {
                        e.isFile = true;
                        e.children = null;
                    } else {
                        // The manifest's own entry for this path is returned as is, since the
                        // loader has already cached it.
                        AssetEntry ee = loadIndex(app, path);
                        if (ee != null) {
                            return ee;
                        } else {
                            e.isFile = false;
                            e.children = assets.list(path);
                        }
                    }
                } else {
                    try {
                        children = assets.list(path);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    // No children, whether from a plain file or an empty listing, is recorded as a
                    // file.
                    if (children == null || children.length == 0) {
                        e.isFile = true;
                        e.children = null;
                    } else {
                        e.isFile = false;
                        e.children = children;
                        // Returning here skips the put below, so this key keeps whatever the
                        // manifest registered for path; e reaches only this caller.
                        if (loadIndexIfPresent(app, path, children)) {
                            return e;
                        }
                    }
                }

                entry = e;
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (entry != null) {
                cache.put(key, entry);
            }
        }

        return entry;
    }

    /**
     * Loads path/files.index only when the listing already names it, so no extra open is needed.
     */
    private static boolean loadIndexIfPresent(Context app, String path, String[] children) {
        if (children == null) {
            return false;
        }

        for (String child : children) {
            if ("files.index".equals(child)) {
                new AssetIndexLoader().setMemoryCache(cache).loadIndex(app, path, "files.index");
                return true;
            }
        }

        return false;
    }

    /**
     * The returned entry exists only if the manifest holds a "." directory; otherwise the result
     * is null and getEntry falls back to listing.
     */
    private static AssetEntry loadIndex(Context app, String path) {
        String indexFile = path + "/files.index";
        String key = cacheKey(app, path);

        if (assetExists(app, indexFile)) {
            new AssetIndexLoader().setMemoryCache(cache).loadIndex(app, path, "files.index");
            return cache.get(key);
        }

        return null;
    }

    /**
     * The answer is true only if the path opens as a stream, and it is cached even when false, so
     * each key is opened once.
     */
    public static boolean assetExists(Context app, String path) {
        boolean result = false;
        String key = cacheKey(app, path);
        // isAssetListed keeps its answers in a separate map, so the two never share a result.
        Boolean b = assetExistsMap.get(key);
        if (b == null) {
            // try and read the file:
            InputStream i = null;
            try {
                i = app.getAssets().open(path);
                result = i != null;
            } catch (IOException e) {
            } finally {
                StreamUtils.closeQuietly(i);
            }

            assetExistsMap.put(key, result);
        } else {
            result = b;
        }

        return result;
    }

    /**
     * Example: "themes/a/b.png" gives parent "themes/a" and name "b.png". A path with no slash has
     * a null parent, which getEntry reads as the asset root.
     */
    public static boolean isAssetListed(Context app, String path) {
        boolean result = false;

        String key = cacheKey(app, path);
        Boolean b = assetListedMap.get(key);
        if (b == null) {
            File f = new File(path);
            String parent = f.getParent();
            String name = f.getName();
            AssetEntry entry = getEntry(app, parent);
            if (entry != null && entry.children != null) {
                for (String kid : entry.children) {
                    if (TextUtils.equals(name, kid)) {
                        result = true;
                    }
                }
            }

            assetListedMap.put(key, result);
        } else {
            result = b;
        }

        return result;
    }

    /**
     * Returns "" for an empty path, a null context or any read failure, and buffers the whole
     * content in memory.
     */
    public static String readAssetText(Context app, String path) {
        String result = "";

        if (!TextUtils.isEmpty(path) && app != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            InputStream ins = null;
            GZIPInputStream gzipStream = null;
            try {
                byte[] buff = new byte[1024];
                ins = app.getAssets().open(path);

                // isGzipStream resets after peeking, so both branches read from the first byte.
                if (isGzipStream(ins)) {
                    gzipStream = new GZIPInputStream(ins);

                    int len;
                    while ((len = gzipStream.read(buff)) != -1) {
                        bos.write(buff, 0, len);
                    }
                } else {
                    int len;
                    while ((len = ins.read(buff)) != -1) {
                        bos.write(buff, 0, len);
                    }
                }

                byte[] bytes = bos.toByteArray();
                if (bytes != null) {
                    result = new String(bytes, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(ins);
                StreamUtils.closeQuietly(bos);
                StreamUtils.closeQuietly(gzipStream);
            }
        }

        return result;
    }

    /**
     * Marks, reads two bytes as little-endian and resets. Bytes 0x1f then 0x8b give 0x8b1f, which
     * equals GZIP_MAGIC.
     */
    private static boolean isGzipStream(InputStream zstream) {
        if (!zstream.markSupported()) {
            zstream = new BufferedInputStream(zstream);
        }

        zstream.mark(2);
        boolean gz;
        try {
            int magic = zstream.read() & 0xff;
            magic |= (zstream.read() << 8) & 0xff00;
            zstream.reset();
            gz = magic == GZIPInputStream.GZIP_MAGIC;
        } catch (IOException exc) {
            exc.printStackTrace(System.err);
            gz = false;
        }

        return gz;
    }
}
