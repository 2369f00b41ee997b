/*
 * Turns a skin file name into a Drawable, reading from either a directory on disk or an
 * AssetManager folder. Both loadDrawable variants resolve the name to an actual file, choose
 * parseXml or decode by that file's extension, and close the stream themselves. parseXml looks
 * only at the root element, and a selector's items call loadDrawable again with the same folder
 * and source, so selectors can nest. The BitmapListener is handed each bitmap as soon as it is
 * decoded, before it is wrapped in a drawable.
 */
package app.theme;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.baidu.simeji.IMEManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Loads a skin drawable from a folder on disk or in the assets:
 * ".9" / ".9.png" become a NinePatchDrawable, ".xml" a selector (StateListDrawable whose items
 * load from the same folder) or an animation-list (XmlAnimationDrawable), anything else a
 * BitmapDrawable. Every decoded bitmap is passed to the listener, which recycles it when the theme
 * unloads. A file that is missing or cannot be decoded gives null.
 */
public class DrawableLoader {
    /**
     * Tried in this order for asset names: "key" opens "key" itself first, then "key.png", so a
     * "key.png" wins over "key.9.png"; the first one that opens is the only one decoded.
     */
    private static final String[] SUFFIXES = {"", ".png", ".xml", ".9", ".9.png", ".jpg"};

    public static Drawable loadDrawable(String dir, String fileName, BitmapListener listener) {
        // An empty or null name gives null before any file access.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        String name = stripPrefix(fileName);
        File file = new File(dir, name);
        if (!file.isFile()) {
            // When dir/name is not a file, the name FileSystemUtils.findFileName returns for that
            // path is opened under dir instead; a null from it means no drawable.
            String found = FileSystemUtils.findFileName(dir + File.separator + name);
            if (found == null) {
                return null;
            }
            name = found;
            file = new File(dir, name);
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The extension of the name actually opened, not the one asked for, decides between
            // XML parsing and bitmap decoding.
            if (name.endsWith(".xml")) {
                return parseXml(in, dir, null, listener);
            }
            return decode(in, name, listener);
        } catch (IOException e) {
            // Read and decode failures, including a nine-patch that cannot be decoded, give null.
            e.printStackTrace();
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    public static Drawable loadDrawable(AssetManager assets, String dir, String fileName, BitmapListener listener) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        String base = stripPrefix(fileName);
        for (String suffix : SUFFIXES) {
            String name = base + suffix;
            InputStream in;
            try {
                in = assets.open(dir + File.separator + name);
            } catch (IOException e) {
                continue;
            }
            try {
                if (name.endsWith(".xml")) {
                    return parseXml(in, dir, assets, listener);
                }
                return decode(in, name, listener);
            } catch (IOException e) {
                // Unlike a missing asset, a failure after opening stops the search and later
                // suffixes are not tried. An animation-list in the assets throws
                // UnsupportedOperationException, which is not caught here and reaches the caller.
                e.printStackTrace();
                return null;
            } finally {
                StreamUtils.closeQuietly(in);
            }
        }
        return null;
    }

    /**
     * "@drawable/name" in a selector item names a file of the same folder.
     */
    private static String stripPrefix(String name) {
        // Only a name starting with "@" is cut after its first slash: "@drawable/key" gives "key",
        // while "skin/key" and "@key" stay whole.
        int slash = name.startsWith("@") ? name.indexOf('/') : -1;
        return slash >= 0 ? name.substring(slash + 1) : name;
    }

    private static Resources resources() {
        // Without an app the system resources are used; the BitmapDrawable and NinePatchDrawable
        // built below take their display density from these resources.
        return IMEManager.app != null ? IMEManager.app.getResources() : Resources.getSystem();
    }

    private static Drawable decode(InputStream in, String name, BitmapListener listener) throws IOException {
        if (name.endsWith(".9") || name.endsWith(".9.png")) {
            Bitmap bitmap;
            try {
                // Reflection failures from NinePatchUtil become an IOException, which both
                // loadDrawable variants turn into null.
                bitmap = NinePatchUtil.decodeNinePatch(in);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                throw new IOException("Cannot decode nine-patch " + name, e);
            }
            if (bitmap == null) {
                return null;
            }
            if (listener != null) {
                // The listener gets the bitmap even when it has no nine-patch chunk and ends up as
                // a plain BitmapDrawable.
                listener.onBitmap(bitmap);
            }
            byte[] chunk = bitmap.getNinePatchChunk();
            if (chunk != null) {
                Rect padding = new Rect();
                // The padding Rect is filled from the chunk by NinePatchUtil.readPadding and given
                // to the drawable, which reports it through getPadding.
                NinePatchUtil.readPadding(chunk, padding);
                return new NinePatchDrawable(resources(), bitmap, chunk, padding, null);
            }
            return new BitmapDrawable(resources(), bitmap);
        }
        // Any other name, .png and .jpg included, is decoded plainly; data BitmapFactory cannot
        // read gives null and no listener call.
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null) {
            return null;
        }
        if (listener != null) {
            listener.onBitmap(bitmap);
        }
        return new BitmapDrawable(resources(), bitmap);
    }

    private static Drawable parseXml(InputStream in, String dir, AssetManager assets, BitmapListener listener) throws IOException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // The factory's parser is not namespace aware by default, so attribute names keep
            // their "android:" prefix, which parseSelector strips.
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("selector".equals(tag)) {
                        return parseSelector(parser, dir, assets, listener);
                    } else if ("animation-list".equals(tag)) {
                        if (assets != null) {
                            throw new UnsupportedOperationException("animation-list drawables from assets (XmlAnimationDrawable loads frames from files only)");
                        }
                        return XmlAnimationDrawable.parse(dir, parser, listener);
                    }
                    // Only the root element counts: a root other than selector or animation-list
                    // gives null without reading further.
                    return null;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Malformed XML gives null, like an unknown root.
            e.printStackTrace();
        }
        return null;
    }

    private static Drawable parseSelector(XmlPullParser parser, String dir, AssetManager assets, BitmapListener listener) throws IOException, XmlPullParserException {
        StateListDrawable drawable = new StateListDrawable();
        // Items are the direct children, one level below the selector: with the selector at depth
        // 1 the items are at depth 2, and elements at depth 3 are skipped. The loop stops at the
        // selector's own end tag, whose depth is below this value.
        int depth = parser.getDepth() + 1;
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (parser.getDepth() >= depth || type != XmlPullParser.END_TAG)) {
            if (type != XmlPullParser.START_TAG || parser.getDepth() > depth || !"item".equals(parser.getName())) {
                continue;
            }
            List<Integer> states = new ArrayList<Integer>();
            Drawable item = null;
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attr = parser.getAttributeName(i);
                if (attr.startsWith("android:")) {
                    attr = attr.substring("android:".length());
                }
                String value = parser.getAttributeValue(i);
                if ("drawable".equals(attr)) {
                    // A value starting with "#" is a color; anything else names a file in the same
                    // folder and source, loaded recursively, so an item may itself be a selector.
                    if (value.startsWith("#")) {
                        item = new ColorDrawable(Color.parseColor(value));
                    } else if (assets != null) {
                        item = loadDrawable(assets, dir, value, listener);
                    } else {
                        item = loadDrawable(dir, value, listener);
                    }
                } else if ("color".equals(attr) && value.startsWith("#")) {
                    item = new ColorDrawable(Color.parseColor(value));
                } else if (attr.startsWith("state_")) {
                    int id = stateId(attr);
                    if (id != 0) {
                        // A negative id means the state must be off: state_pressed="false" adds
                        // -state_pressed. Unknown state_ attributes map to 0 and are dropped.
                        states.add("true".equals(value) ? id : -id);
                    }
                }
            }
            // An item whose drawable failed to load is left out. StateListDrawable uses the first
            // added state set that matches, so an item with no states matches everything and hides
            // any item added after it.
            if (item != null) {
                int[] stateSet = new int[states.size()];
                for (int i = 0; i < stateSet.length; i++) {
                    stateSet[i] = states.get(i);
                }
                drawable.addState(stateSet, item);
            }
        }
        return drawable;
    }

    private static int stateId(String attr) {
        // Only these six states are recognised; stateId returns 0 for every other attribute.
        switch (attr) {
            case "state_pressed":
                return android.R.attr.state_pressed;
            case "state_selected":
                return android.R.attr.state_selected;
            case "state_focused":
                return android.R.attr.state_focused;
            case "state_checked":
                return android.R.attr.state_checked;
            case "state_enabled":
                return android.R.attr.state_enabled;
            case "state_activated":
                return android.R.attr.state_activated;
            default:
                return 0;
        }
    }
}
