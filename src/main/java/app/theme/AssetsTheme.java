/*
 * Resolves theme entries (drawables, colours, colour state lists, ints and strings) from the app's
 * assets. Each load*Entry method looks up the config item for an element and attribute pair
 * through findConfigItem. An item whose ref has the form "element@attr" is followed recursively.
 * Otherwise its type and value choose the source: a literal, the colour map read from
 * theme_colors.xml, an R.drawable or R.color field for inherited items, or a file under the
 * theme's asset folders. load() has to run before any colour lookup, because colorMap is only
 * filled there. Drawables and colour state lists are cached under the element name followed by the
 * attribute name.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.keyboard.lezhuan.R;

public abstract class AssetsTheme extends AbstractTheme {

    private static final String logTag = AssetsTheme.class.getSimpleName();
    /**
     * Maps a colour key to a colour string parsed by Color.parseColor. It is null until
     * loadColorMap runs and non-null afterwards, even when the XML could not be read.
     */
    private Map<String, String> colorMap;

    protected Typeface typeface;
    /**
     * Asset-relative root folder of the theme; theme_colors.xml is opened directly under it.
     */
    protected String assetsDir;
    protected String drawableDir;
    /**
     * 横屏drawable文件目录
     */
    protected String landDrawableDir;
    protected String fontDir;
    /**
     * Folder that ColorStateListLoader reads colour state list files from when an entry is neither
     * a literal, inherited, nor found in colorMap.
     */
    protected String colorDir;
    protected String themeName;

    protected AssetsTheme() {
        super(null);
    }

    /**
     * Returns themeName, which equals compares.
     */
    public String getName3() {
        return themeName;
    }

    /**
     * 读取色值映射表
     */
    private void loadColorMap() {

        InputStream inputStream = null;

        try {

            // With assetsDir "themes/blue", this opens "themes/blue/theme_colors.xml".
            inputStream = context.getAssets().open(
                    assetsDir + "/theme_colors.xml");

            XmlPullParser pullParser = XmlPullParserFactory.newInstance()
                    .newPullParser();
            pullParser.setInput(inputStream, "UTF-8");

            colorMap = ColorMapParser.parse(pullParser);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // Parse and I/O errors are only printed. This block then leaves at least an empty map,
            // so later containsKey calls need no null check, and it closes the stream whether or
            // not parsing succeeded.
            if (colorMap == null) {
                colorMap = new HashMap<String, String>();
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    protected ResourceHolder<Drawable> loadDrawableEntry(String elementName,
                                                         String attrName, boolean drawCache) {

        ThemeConfigParser.ThemeItem item = findConfigItem(elementName,
                attrName);
        if (item == null) {
            if (TestConfig.testMode) {
                Log.e("AssetsTheme",
                        "Cannot find the configuration.");
            }
            return null;
        }
        ResourceHolder<Drawable> holder = null;
        // The cache key is elementName + attrName. A cached StateListDrawable comes back as a
        // mutated copy of its constant state in a new holder; other cached holders are returned
        // as they are.
        if (drawCache) {
            holder = drawableCache.get(elementName + attrName);
            if (holder != null) {
                // Drawables built from one constant state share that state, so a mutated copy lets
                // a caller change its state without touching the cached drawable.
                if (holder.value instanceof StateListDrawable) {
                    Drawable.ConstantState state = ((Drawable) holder.value).getConstantState();
                    return new ResourceHolder<Drawable>(
                            null != state ? state.newDrawable().mutate() : ((Drawable) holder.value).mutate());
                } else {
                    return holder;
                }
            }
        }

        if (TextUtils.isEmpty(item.ref)) {
            //  读取普通的加载属性
            String type = item.type;
            String value = item.value;

            // Any other type leaves holder null, so the method returns null and caches nothing.
            if ("drawable".equals(type)) {
                if ("@null".equals(value)) {

                    holder = new ResourceHolder<Drawable>(null);

                } else {
                    // value names a field of R.drawable. An id of 0 or less leaves
                    // holder null, so null is returned.
                    if (item.inherited) {
                        Resources r = context.getResources();
                        String fieldName = value;
                        int id = ResourceUtils.getStaticIntField(R.drawable.class, fieldName);
                        if (id > 0) {
                            Drawable drawable = r.getDrawable(id);
                            holder = new ResourceHolder<Drawable>(drawable);
                        }
                    } else {
                        // An empty file name returns at once, before anything is cached.
                        if (TextUtils.isEmpty(value)) {
                            return null;
                        }
                        Drawable drawable;
                        // 获取对应声请的文件名
                        String fileName = value;
                        String folder = drawableDir;

                        // 1.依据屏幕方向获取资源
                        // 2.依据键盘高度获取资源
                        // 3. 默认获取名称不变
                        boolean handleByOrientation = false;
                        // The candidate, keyboard and convenient backgrounds always come from
                        // drawableDir with the size key appended to the name, so for them neither
                        // the landscape folder nor resolveAssetName is used.
                        if (("candidate".equals(elementName) && "background".equals(attrName))
                                || ("keyboard".equals(elementName) && "background".equals(attrName))
                                || ("convenient".equals(elementName) && "background".equals(attrName))) {
                            fileName = value + KeyboardHeightHelper.getSizeKey(context);
                        } else {
                            // 读取横版布局目录中的文件
                            if (KeyboardHeightHelper.getOrientationSuffix(context).contains("land")) {
                                String tmp = FileSystemUtils.resolveAssetName(
                                        context,
                                        landDrawableDir + File.separator + fileName);
                                if (tmp != null) {
                                    folder = landDrawableDir;
                                    fileName = tmp;
                                    handleByOrientation = true;
                                }
                            }
                            // Otherwise the name is resolved in drawableDir, and a null result
                            // keeps the name exactly as written.
                            if (!handleByOrientation) {
                                String tmp = FileSystemUtils.resolveAssetName(context,
                                        folder + File.separator + fileName);
                                if (tmp != null) {
                                    fileName = tmp;
                                }
                            }
                        }

                        drawable = DrawableLoader.loadDrawable(
                                context.getAssets(), folder, fileName, this);
                        holder = new ResourceHolder<Drawable>(drawable);
                    }
                }
            } else if ("color".equals(type)) {

                // A color-type drawable entry is a ColorDrawable of the same entry's colour; if no
                // colour can be read, null is returned.
                ResourceHolder<Integer> colorHolder = this.loadColorEntry(
                        elementName, attrName);
                if (colorHolder == null) {
                    return null;
                }
                holder = new ResourceHolder<Drawable>(new ColorDrawable(
                        colorHolder.value));
            }
        } else {
            // A ref of "keyboard@background" loads ("keyboard", "background") with drawCache
            // false, so the target is rebuilt instead of read from the cache. A ref without
            // exactly one "@" leaves holder null.
            String[] ss = item.ref.split("@");
            if (ss.length == 2) {
                holder = loadDrawableEntry(ss[0], ss[1], false);
            }
        }

        if (holder != null) {
            // The result of following a ref is cached under the referring key, unless the item is
            // marked noCache or the caller passed drawCache false.
            if (drawCache && !item.noCache) {
                drawableCache.put(elementName + attrName, holder);
            }
            return holder;
        }

        return null;
    }

    /**
     * Accepted values: "#" literals, which Color.parseColor throws on when malformed; "color/key"
     * looked up in colorMap; an R.color field name when inherited; otherwise the default
     * colour of this entry's ColorStateList. A non-color type or unknown key returns null.
     */
    @Override
    protected ResourceHolder<Integer> loadColorEntry(String elementName,
                                                     String attrName) {
        ThemeConfigParser.ThemeItem item = findConfigItem(elementName, attrName);
        if (item == null) {
            return null;
        }
        ResourceHolder<Integer> holder = null;
        // A non-empty ref wins over type and value.
        if (TextUtils.isEmpty(item.ref)) {

            String type = item.type;
            String value = item.value;

            if ("color".equals(type)) {
                if (value.startsWith("#")) {
                    holder = new ResourceHolder<Integer>(Color.parseColor(value));

                } else if (value.startsWith("color/")) {

                    // replace removes every "color/" in the value, so "color/key_bg" becomes
                    // "key_bg".
                    String key = value.replace("color/", "");

                    if (colorMap.containsKey(key)) {
                        int color = Color.parseColor(colorMap.get(key));
                        holder = new ResourceHolder<Integer>(color);
                    } else {
                        // An unknown key is only logged; holder stays null and null is returned.
                        KeyboardLog.logErrorWithThrowable(logTag, "colormap中不存在:" + value, null);
                    }

                } else if (item.inherited) {
                    Resources r = context.getResources();
                    String name = value;
                    // An inherited name with no R.color field, or an id of 0 or less, yields null.
                    int id = ResourceUtils.getStaticIntField(R.color.class, name);
                    if (id > 0) {
                        int colorValue = r.getColor(id);
                        holder = new ResourceHolder<Integer>(colorValue);
                    }
                } else {
                    ColorStateList cl = this.getColorStateList(elementName,
                            attrName);
                    if (cl != null) {
                        // An empty state set matches the first entry that asks for no state; if
                        // none does, the result is black.
                        int color = cl.getColorForState(new int[]{},
                                Color.BLACK);
                        holder = new ResourceHolder<Integer>(color);
                    }
                }
            }
        } else {
            // Follows a ref such as "candidate@textColor" to that entry's colour; any other split
            // length returns null.
            String[] ss = item.ref.split("@");
            if (ss.length == 2) {
                holder = loadColorEntry(ss[0], ss[1]);
            }
        }
        return holder;
    }

    /**
     * The cache is checked before the ref, but a result reached through a ref is returned without
     * being cached under this key. The item's type is not checked. When nothing can be built, for
     * example an inherited name with no R.color field or a ref without exactly one "@",
     * UnsupportedOperationException is thrown instead of returning null.
     */
    @Override
    protected ResourceHolder<ColorStateList> loadColorStateListEntry(
            String elementName, String attrName) {

        ThemeConfigParser.ThemeItem item = findConfigItem(elementName, attrName);
        if (item == null) {
            if (TestConfig.testMode) {
                Log.e("AssetsTheme",
                        "Cannot find the configuration.");
            }
            return null;
        }
        ResourceHolder<ColorStateList> holder = this.colorStateCache
                .get(elementName + attrName);
        if (holder != null) {
            return holder;
        }
        if (TextUtils.isEmpty(item.ref)) {
            //get color value according to the attr
            String value = item.value;
            if ("@null".equals(value)) {
                holder = new ResourceHolder<ColorStateList>(null);
            } else if (value.startsWith("#")) {
                // A single empty state spec matches every state, so the list has the same colour
                // everywhere.
                holder = new ResourceHolder<ColorStateList>(
                        new ColorStateList(new int[][]{new int[]{}},
                                new int[]{Color.parseColor(value)}));
            } else if (item.inherited) {
                Resources r = context.getResources();
                String name = value;
                int id = ResourceUtils.getStaticIntField(R.color.class, name);
                if (id > 0) {
                    ColorStateList colorStateList = r.getColorStateList(id);
                    holder = new ResourceHolder<ColorStateList>(
                            colorStateList);
                }
            } else {
                // contains, unlike startsWith in loadColorEntry, accepts "color/" anywhere in the
                // value. A key missing from colorMap falls through to loading a file named by the
                // whole value from colorDir.
                if (value.contains("color/")) {

                    String key = value.replace("color/", "");
                    if (colorMap.containsKey(key)) {
                        holder = new ResourceHolder<ColorStateList>(
                                new ColorStateList(
                                        new int[][]{new int[]{}},
                                        new int[]{Color
                                                .parseColor(colorMap
                                                        .get(key))}));
                    }
                }
                if (holder == null) {
                    ColorStateList colorStateList = ColorStateListLoader
                            .loadColorStateList(context,
                                    colorDir, value, colorMap);
                    holder = new ResourceHolder<ColorStateList>(
                            colorStateList);
                }
            }

            if (holder != null) {
                if (!item.noCache) {
                    this.colorStateCache.put(elementName + attrName, holder);
                }
                return holder;
            }
        } else {
            String[] ss = item.ref.split("@");
            if (ss.length == 2) {
                return loadColorStateListEntry(ss[0], ss[1]);
            }
        }
        throw new UnsupportedOperationException("无法从该配置文件中读取对应ColorStateList属性."
                + elementName + ":" + attrName);
    }

    /**
     * The value is parsed with Integer.valueOf, so "12" gives 12 and a non-decimal value throws
     * NumberFormatException. A type other than "int" throws UnsupportedOperationException. A bad
     * ref split returns null.
     */
    @Override
    protected ResourceHolder<Integer> loadIntEntry(String elementName,
                                                   String attrName) {
        ThemeConfigParser.ThemeItem item = findConfigItem(elementName, attrName);
        if (item == null) {
            return null;
        }
        ResourceHolder<Integer> holder = null;
        if (TextUtils.isEmpty(item.ref)) {
            String type = item.type;
            String value = item.value;
            if ("int".equals(type)) {
                int v = Integer.valueOf(value);
                holder = new ResourceHolder<Integer>(v);
            } else {
                throw new UnsupportedOperationException("无法从该配置文件中读取对应Int属性.");
            }
        } else {
            String[] ss = item.ref.split("@");
            if (ss.length == 2) {
                holder = loadIntEntry(ss[0], ss[1]);
            }
        }
        return holder;
    }

    @Override
    protected ResourceHolder<String> loadStringEntry(String elementName,
                                                     String attrName) {
        ThemeConfigParser.ThemeItem item = findConfigItem(elementName, attrName);
        if (item == null) {
            return null;
        }
        ResourceHolder<String> holder = null;
        if (TextUtils.isEmpty(item.ref)) {
            String type = item.type;
            String value = item.value;
            if ("string".equals(type)) {
                if ("@null".equals(value)) {
                    holder = new ResourceHolder<String>(null);
                } else {
                    holder = new ResourceHolder<String>(value);
                }
            } else {
                throw new UnsupportedOperationException("无法从该配置文件中读取对应String属性.");
            }
        } else {
            String[] ss = item.ref.split("@");

            if (ss.length == 2) {
                holder = loadStringEntry(ss[0], ss[1]);
            }
        }
        return holder;
    }

    @Override
    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    protected void reset() {
    }

    /**
     * Runs first in load(), before loadColorMap uses assetsDir, so anything that method relies on
     * has to be ready once this returns.
     */
    protected abstract void preload();

    /**
     * The order is preload, reading the colour map, marking the config as loaded, then the
     * parent's load; the colour map is filled before super.load() runs.
     */
    @Override
    public void load() {
        this.preload();
        loadColorMap();
        markConfigLoaded();
        super.load();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String toString() {
        return "AssetsTheme:" + themeName;
    }

    /**
     * Any two AssetsTheme objects with the same themeName are equal, including two with a null
     * name.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AssetsTheme
                && TextUtils.equals(themeName, ((AssetsTheme) o).getName3());
    }
}
