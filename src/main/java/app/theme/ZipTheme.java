/*
 * Reads a theme unpacked on disk: items from the parsed config resolve to colors, color state
 * lists, drawables, ints and strings, and ref values of the form biz@key lead to other items.
 * Subclasses supply the directories through initPaths, which load calls first. Next,
 * theme_colors.xml under themeDir is read into colorMap so that color/name values can be resolved,
 * and only then are getters released through markConfigLoaded. Resolved color state lists and
 * drawables are cached by configKey plus key unless the item is marked noCache, and drawables
 * decoded from files report their bitmaps back to this theme for recycling. Items a loader cannot
 * read (an int or string item of another type, or a color state list with no usable value) throw,
 * and AbstractTheme's getters turn that into disabling the theme.
 */
package app.theme;

import android.content.Context;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.keyboard.lezhuan.R;

public abstract class ZipTheme extends AbstractTheme {
    /**
     * Compared by equals and checked as a directory by isValid, so it serves as a path here.
     */
    protected String name;
    /**
     * Root searched for drawable files, and also passed to the tap-effect controller.
     */
    protected String basePath;

    /**
     * Directory that holds theme_colors.xml.
     */
    protected String themeDir;
    /**
     * Searched first for non-background drawables when the orientation suffix contains land.
     */
    protected String landscapeBasePath;
    /**
     * Directory of the tap-effect json files; see setCallback.
     */
    protected String resourceDir;
    protected String stateDir;
    /**
     * Passed to ColorStateListLoader for values that are not hex, not inherited and not found in
     * colorMap.
     */
    protected String colorDir;
    protected String extraPath;
    protected String assetDir;

    protected int maxAlpha = 255;
    protected int midAlpha = 128;

    private static final String TAG = ZipTheme.class.getSimpleName();

    /**
     * Maps color names to color strings from theme_colors.xml; it starts empty and stays as it is
     * when the file is missing or fails to parse.
     */
    private Map<String, String> colorMap = new HashMap<String, String>();

    /**
     * Accessor for name, used by equals.
     */
    public String getName4() {
        return name;
    }

    public String getBasePath() {
        return basePath;
    }

    public String getResourceDir() {
        return resourceDir;
    }

    protected Typeface typeface;


    public ZipTheme(Context context) {
        super(context);
    }

    /**
     * Parses theme_colors.xml under themeDir into colorMap, so load calls it after initPaths. A
     * read or parse error is printed and leaves colorMap unchanged, because the assignment happens
     * only after a full parse.
     */
    private void getDrawable() {
        FileInputStream inputStream = null;
        File file = new File(themeDir, "/theme_colors.xml");
        if (file.exists() && file.isFile()) {
            try {
                inputStream = new FileInputStream(file);
                XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
                pullParser.setInput(inputStream, "UTF-8");
                colorMap = ColorMapParser.parseColorMap(pullParser);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }


    @Override
    protected ResourceHolder<Integer> loadColorEntry(String configKey, String key) {
        // A null item, or a ref without exactly two parts, ends in null, so getIntFromConfig falls
        // back to its own defaults.
        ThemeConfigParser.ThemeItem item = findConfigItem(configKey, key);
        if (null != item) {
            if (!TextUtils.isEmpty(item.ref)) {
                // A ref such as keyboard@key_color resolves as configKey keyboard and key
                // key_color; zero or several @ signs give other than two parts.
                String[] args = item.ref.split("@");
                if (args.length == 2) {
                    //加载主题中的其他属性
                    return loadColorEntry(args[0], args[1]);
                }
            } else {
                String type = item.type;
                String value = item.value;
                if ("color".equals(type)) {
                    //判断属性值是否是16进制颜色值
                    if (value.startsWith("#")) {
                        // Color.parseColor accepts #RRGGBB and #AARRGGBB and throws on anything
                        // else, which the caller's catch turns into disabling the theme.
                        return new ResourceHolder<Integer>(Color.parseColor(value));
                    } else if (value.startsWith("color/")) {
                        //数据绑定
                        value = value.replace("color/", "");
                        // For the value color/primary, the name primary is looked up in colorMap
                        // and its string is parsed the same way.
                        if (colorMap.containsKey(value)) {
                            return new ResourceHolder<Integer>(Color.parseColor(colorMap.get(value)));
                        } else
                            KeyboardLog.logErrorWithThrowable(TAG, "colormap中不存在:" + item.value, null);
                    } else if (item.inherited) {
                        Resources res = context.getResources();
                        // value names a field of R.color. Only a positive id is used;
                        // otherwise null is returned.
                        int resourceId = ResourceUtils.getStaticIntField(R.color.class, value);
                        if (resourceId > 0)
                            return new ResourceHolder<Integer>(res.getColor(resourceId));
                    } else {
                        // Any other color value goes through the public getColorStateList, with
                        // its hook, cache and failure handling, and takes the color for the empty
                        // state set, defaulting to opaque black 0xFF000000.
                        ColorStateList list = getColorStateList(configKey, key);
                        if (null != list)
                            return new ResourceHolder<Integer>(list.getColorForState(new int[]{}, 0xFF000000));
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected ResourceHolder<ColorStateList> loadColorStateListEntry(String configKey, String key) {
        ThemeConfigParser.ThemeItem item = findConfigItem(configKey, key);
        if (null == item) {
            if (TestConfig.testMode)
                Log.e("ZipTheme", "Cannot find the configuration.");
            return null;
        }

        // The cache is read before a ref is followed; a ref's result is returned without caching
        // under this key, because the target caches under its own key.
        ResourceHolder<ColorStateList> entry = colorStateCache.get(configKey + key);
        if (null != entry) {
            return entry;
        }

        if (!TextUtils.isEmpty(item.ref)) {
            String[] args = item.ref.split("@");
            if (args.length == 2) {
                //加载主题中的其他属性
                return loadColorStateListEntry(args[0], args[1]);
            }
        } else {
            String value = item.value;
            if ("@null".equals(value)) {
                entry = new ResourceHolder<ColorStateList>(null);
            } else if (value.startsWith("#")) {
                // A hex value becomes a one-entry list whose empty state set matches every state,
                // e.g. #FF0000 is red in all states.
                entry = new ResourceHolder<ColorStateList>(
                        new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(value)}));
            } else if (item.inherited) {
                Resources resources = context.getResources();
                int resourceId = ResourceUtils.getStaticIntField(R.color.class, value);
                // An inherited name missing from R.color leaves entry null and ends in the
                // exception below.
                if (resourceId > 0) {
                    entry = new ResourceHolder<ColorStateList>(resources.getColorStateList(resourceId));
                }
            } else {
                // colorMap is checked first. When the name is absent, or the value has no color/
                // part, the file loader under colorDir is used and its result is wrapped even if
                // null.
                if (value.contains("color/")) {
                    String colorName = value.replace("color/", "");
                    if (colorMap.containsKey(colorName)) {
                        entry = new ResourceHolder<ColorStateList>(
                                new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(colorMap.get(colorName))}));
                    }
                }
                if (entry == null) {
                    ColorStateList list = ColorStateListLoader.loadColorStateList(colorDir, value, colorMap);
                    entry = new ResourceHolder<ColorStateList>(list);
                }
            }
            if (null != entry) {
                // noCache items are rebuilt on each lookup.
                if (!item.noCache) {
                    colorStateCache.put(configKey + key, entry);
                }
                return entry;
            }
        }
        // Reached for a ref without exactly two parts or for an inherited name with no resource;
        // getColorStateList catches it.
        throw new UnsupportedOperationException("\u65e0\u6cd5\u4ece\u8be5\u914d\u7f6e\u6587\u4ef6\u4e2d\u8bfb\u53d6\u5bf9\u5e94ColorStateList\u5c5e"
                + "\u6027." + configKey + ":" + key);
    }

    @Override
    protected ResourceHolder<Drawable> loadDrawableEntry(String configKey, String key, boolean cascade) {
        ThemeConfigParser.ThemeItem item = findConfigItem(configKey, key);
        if (null == item) {
            if (TestConfig.testMode)
                Log.e("ZipTheme", "Cannot find the configuration.");
            return null;
        }

        ResourceHolder<Drawable> entry = null;
        // Only top-level lookups use the cache. Ref targets are loaded with cascade false, so they
        // neither read nor write drawableCache, and their result is cached only under the
        // referring key.
        if (cascade) {
            entry = drawableCache.get(configKey + key);
            if (null != entry) {
                //StateListDrawable 不复用
                if (entry.value instanceof StateListDrawable) {
                    // A cached StateListDrawable is copied from its constant state and mutated in
                    // a new holder, so each caller gets its own instance and state.
                    Drawable.ConstantState state = entry.value.getConstantState();
                    return new ResourceHolder<Drawable>(
                            null != state ? state.newDrawable().mutate() : entry.value.mutate());
                }
                return entry;
            }
        }

        if (!TextUtils.isEmpty(item.ref)) {
            String[] args = item.ref.split("@");
            if (args.length == 2) {
                entry = loadDrawableEntry(args[0], args[1], false);
            }
        } else {
            String type = item.type;
            String value = item.value;
            if ("drawable".equals(type)) {
                // @null gives a holder with a null drawable; getDrawable returns it as null, and
                // it is still cached.
                if ("@null".equals(value)) {
                    entry = new ResourceHolder<Drawable>(null);
                } else if (item.inherited) {
                    Resources res = context.getResources();
                    // Only a positive id is used; otherwise entry stays null and null is returned.
                    int resourceId = ResourceUtils.getStaticIntField(R.drawable.class, value);
                    if (resourceId > 0) {
                        entry = new ResourceHolder<Drawable>(res.getDrawable(resourceId));
                    }
                } else {
                    if (TextUtils.isEmpty(value))
                        return null;
                    // Marks that value already holds a resolved file name, so the basePath search
                    // below is skipped.
                    boolean calResourceFromPool = false;
                    String searchPath = basePath;
                    //以下情况可以多取一张分辨率的图片作为背景
                    if (("candidate".equals(configKey) && "background".equals(key)) ||
                            ("keyboard".equals(configKey) && "background".equals(key)) ||
                            ("convenient".equals(configKey) && "background".equals(key))) {

                        // Backgrounds first try a size-specific file: if getSizeKey returns S, the
                        // name value+S is searched under basePath, then the plain value. If
                        // neither is found, value becomes null and the lookup returns null.
                        String tmpValue = value + KeyboardHeightHelper.getSizeKey(context);
                        String drawablePath = FileSystemUtils.findFileName(searchPath + File.separator + tmpValue);
                        if (drawablePath == null) {
                            drawablePath = FileSystemUtils.findFileName(searchPath + File.separator + value);
                        }
                        value = drawablePath;
                        calResourceFromPool = true;

                    } else if (KeyboardHeightHelper.getOrientationSuffix(context).contains("land")) {
                        // In landscape, other drawables prefer landscapeBasePath and switch
                        // searchPath to it when the file exists there; otherwise the basePath
                        // search below applies.
                        String drawablePath = FileSystemUtils.findFileName(landscapeBasePath + File.separator + value);
                        if (null != drawablePath) {
                            value = drawablePath;
                            searchPath = landscapeBasePath;
                            calResourceFromPool = true;
                        }
                    }

                    // If basePath has no match, value keeps its raw name and is still passed to
                    // DrawableLoader.
                    if (!calResourceFromPool) {
                        String drawablePath = FileSystemUtils.findFileName(searchPath + File.separator + value);
                        if (null != drawablePath) {
                            value = drawablePath;
                        }
                    }

                    if (TextUtils.isEmpty(value)) {
                        return null;
                    }
                    // this is passed as the BitmapListener, so bitmaps handed to onBitmap go into
                    // bitmapPool and are recycled on unload.
                    Drawable drawable = DrawableLoader.loadDrawable(searchPath, value, this);
                    entry = new ResourceHolder<Drawable>(drawable);
                }
            } else if ("color".equals(type)) {
                // A color-typed drawable item becomes a ColorDrawable of the same key's color; an
                // unresolved color returns null without caching.
                ResourceHolder<Integer> colorEntry = loadColorEntry(configKey, key);
                if (null == colorEntry) {
                    return null;
                }
                entry = new ResourceHolder<Drawable>(
                        new ColorDrawable(colorEntry.value));
            }
        }

        if (null != entry) {
            // For top-level lookups the entry is cached under the referring key unless noCache; a
            // cascade false call returns without writing.
            if (cascade && !item.noCache) {
                drawableCache.put(configKey + key, entry);
            }
            return entry;
        }

        // Reached when the type is neither drawable nor color, or when a ref has the wrong number
        // of parts.
        return null;
    }

    @Override
    protected ResourceHolder<Integer> loadIntEntry(String biz, String key) {
        ThemeConfigParser.ThemeItem item = findConfigItem(biz, key);
        if (null != item) {

            if (!TextUtils.isEmpty(item.ref)) {
                String[] args = item.ref.split("@");
                if (args.length == 2) {
                    return loadIntEntry(args[0], args[1]);
                }
            } else {
                String type = item.type;
                String value = item.value;
                ResourceHolder<Integer> entry;
                if ("int".equals(type)) {
                    // Integer.valueOf throws NumberFormatException for non-numeric text: 12 gives
                    // 12, but 12px fails, and getInt then catches the exception and disables the
                    // theme.
                    int pos = Integer.valueOf(value);
                    entry = new ResourceHolder<Integer>(pos);
                    return entry;
                } else {
                    // A non-int item is an error rather than a miss, and getInt catches it.
                    throw new UnsupportedOperationException(
                            "\u65e0\u6cd5\u4ece\u8be5\u914d\u7f6e\u6587\u4ef6\u4e2d\u8bfb\u53d6\u5bf9\u5e94Int\u5c5e"
                                    + "\u6027." + biz + "  "
                                    + key);
                }
            }
        }

        return null;
    }

    @Override
    protected ResourceHolder<String> loadStringEntry(String biz, String key) {
        ThemeConfigParser.ThemeItem item = findConfigItem(biz, key);
        if (null != item) {

            if (!TextUtils.isEmpty(item.ref)) {
                String[] args = item.ref.split("@");
                if (args.length == 2) {
                    return loadStringEntry(args[0], args[1]);
                }
            } else {
                String type = item.type;
                String value = item.value;
                ResourceHolder<String> entry;
                if ("string".equals(type)) {
                    // 此处代表了为空
                    if ("@null".equals(value)) {
                        entry = new ResourceHolder<String>(null);
                    } else {
                        entry = new ResourceHolder<String>(value);
                    }
                    // A holder with a null value still counts as a hit, so getString returns null
                    // without falling back.
                    return entry;
                } else {
                    throw new UnsupportedOperationException(
                            "\u65e0\u6cd5\u4ece\u8be5\u914d\u7f6e\u6587\u4ef6\u4e2d\u8bfb\u53d6\u5bf9\u5e94String\u5c5e"
                                    + "\u6027.");
                }
            }
        }

        return null;
    }

    /**
     * Subclasses set the directory fields here; load calls it before anything reads them.
     */
    protected abstract void initPaths();

    /**
     * Does nothing, so unless a subclass overrides it the main-thread failure task only switches
     * to the preset theme.
     */
    @Override
    protected void reset() {
    }

    @Override
    public void load() {
        // Order matters: paths come before the colorMap parse, which reads themeDir, and both come
        // before markConfigLoaded, which releases getters waiting in waitConfig; super.load then
        // opens the load latch.
        initPaths();
        getDrawable();

        markConfigLoaded();
        super.load();
    }

    @Override
    public void setCallback(DrawingPreviewController controller) {
        // For a tap_effect such as click:x, only the part before the first colon is used, giving
        // resourceDir/click.json; with no tap_effect the controller is left unchanged.
        String voiceEffect = getString("keyboard", "tap_effect");
        String expression;
        if (!TextUtils.isEmpty(voiceEffect)) {
            String[] values = voiceEffect.split(":");
            expression = getResourceDir() + "/" + values[0] + ".json";
            controller.setSource(getBasePath(), expression, 1);
        }
    }

    @Override
    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public boolean isValid() {
        // name is checked as a directory, so a removed theme folder makes the theme invalid.
        return FileSystemUtils.isDir(name);

    }

    @Override
    public String toString() {
        return "ZipTheme:" + name;
    }

    @Override
    public boolean equals(Object o) {
        // Two ZipThemes are equal when their names match, and two null names also count as equal
        // through TextUtils.equals.
        if (o instanceof ZipTheme) {
            ZipTheme t = (ZipTheme) o;
            return TextUtils.equals(name, t.getName4());
        }
        return false;
    }


}
