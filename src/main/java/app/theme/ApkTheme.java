/*
 * Supplies keyboard skin resources (drawables, colors, color state lists, ints, strings, a
 * typeface and an optional animated background) from an installed package, which may be the host
 * app itself. An XML config inside that package names each entry. The constructor resolves a
 * Context for the package. load() parses the config, marks it loaded, runs the base load and
 * prepares the dynamic-feature controller, so entry lookups need load() to have run first. Each
 * load*Entry method finds a config item by category and name, then either follows a
 * "category@name" ref recursively or resolves the item's value as a literal or as a resource in
 * the skin or host Context. Drawables and color state lists are cached under the key
 * category+name, and unload() releases the controller.
 */
package app.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ApkTheme extends AbstractTheme implements DynamicHost {
    protected String themeName;
    /**
     * Stays null when the package cannot be found; isValid() reports exactly this, and
     * non-inherited items resolve against it.
     */
    private Context context2; //皮肤资源包的Context
    private String packageName; //皮肤资源包的包名

    private DynamicFeatureController themeHelper;
    public ApkTheme(Context context, String packageName, String name) {
        super(context);
        if (TestConfig.testMode) {
            Log.i("ApkTheme", "Construct theme. " + name);
        }

        // When the skin lives in the host package, the host Context is reused instead of creating
        // a package context.
        if (context.getPackageName().equals(packageName)) {
            this.context2 = context;
        } else {
            try {
                // createPackageContext throws NameNotFoundException for a package that is not
                // installed; the exception is only printed, leaving context2 null.
                this.context2 = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // themeName is left null for an unresolvable package, so equals() treats any two such
        // themes as equal and hashCode() gives 0.
        if (context2 != null) {
            this.themeName = name;
        }

        this.packageName = packageName;
        if (TestConfig.testMode) {
            Log.i("ApkTheme", "ParseOver theme.");
        }

        // Created last, with this theme as host, after all other fields have been assigned.
        themeHelper = new DynamicFeatureController(this);
    }

    public String getThemeName() {
        return themeName;
    }

    //读取并分析该主题对应的配置文件
    //如果读取不到配置文件，测试模式下抛出RuntimeException，否则切换到white预设主题
    private void loadConfig() {
        // The config is an XML resource named from the theme; for example, theme "blue" looks up
        // "skin_blue_config" in the skin package.
        String configId = "skin_" + themeName + "_config";

        Resources resources = context2.getResources();
        int resId = ResourceUtils.getResourceId(context2, "xml", configId);

        // A positive id means the resource exists. Parse and IO errors are printed and swallowed,
        // so a half-read config still counts as loaded, and the parser is closed either way.
        if (resId > 0) {
            XmlResourceParser pullParser = resources.getXml(resId);

            try {
                loadConfig(pullParser);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            pullParser.close();
        } else if (TestConfig.testMode) {
            throw new RuntimeException("Didn't find the theme configuration. Please check in :" + context2.getPackageName() + "-->" + themeName);
        } else {
            // Outside test mode, a missing config replaces the current theme with a new built-in
            // "white" PresetTheme through the ThemeManager singleton.
            ThemeManager.getInstance().setTheme(new PresetTheme(context, "white"));
        }
    }


    //读取名称为name的configuration条目，isMain为true时使用并写入缓存
    protected @Override
    ResourceHolder<Drawable> loadDrawableEntry(String category, String name, boolean isMain) {
        ResourceHolder<Drawable> holder = null;

        // An entry absent from the config returns null without throwing, unlike an entry that
        // exists but cannot be resolved, which throws below.
        ThemeConfigParser.ThemeItem item = findConfigItem(category, name);
        if (item == null) {
            if (TestConfig.testMode) {
                Log.e("ApkTheme", "Cannot find the configuration:" + category + ":" + name);
            }
            return holder;
        }

        // Only main lookups read the cache. Keys are plain concatenations: "keyboard" +
        // "background" gives "keyboardbackground".
        if (isMain) {
            holder = drawableCache.get(category + name);
            if (holder != null) {
                return holder;
            }
        }

        // A ref such as "keyboard@key_background" splits into a category and a name, and the
        // target is resolved with isMain false, so the cache is neither read nor written under the
        // target's key. A ref without exactly one '@' leaves holder null and ends in the exception
        // below.
        if (!TextUtils.isEmpty(item.ref)) {
            String[] refs = item.ref.split("@");

            if (refs.length == 2)
                holder = loadDrawableEntry(refs[0], refs[1], false);

        } else {
            // Inherited items resolve against the host Context from the base class; all others
            // resolve against the skin package.
            Context context2 = item.inherited ? context : this.context2;
            String type = item.type;
            String value = item.value;

            Resources resources = context2.getResources();
            if ("drawable".equals(type)) {
                // "@null" yields a holder wrapping null, so an entry that is deliberately empty is
                // kept apart from one that was not found.
                if ("@null".equals(value)) {
                    holder = new ResourceHolder<>(null);
                } else {
                    int resId = -1;
                    // Candidate and keyboard backgrounds first try a size-specific name, value +
                    // KeyboardHeightHelper.getSizeKey(context), and fall back to the plain value
                    // when that resource does not exist.
                    if ("candidate".equals(category) && "background".equals(name)) {
                        resId = ResourceUtils.getResourceId(context2, "drawable", value + KeyboardHeightHelper.getSizeKey(context));
                    } else if ("keyboard".equals(category) && "background".equals(name)) {
                        resId = ResourceUtils.getResourceId(context2, "drawable", value + KeyboardHeightHelper.getSizeKey(context));
                    }
                    if (resId <= 0) {
                        resId = ResourceUtils.getResourceId(context2, "drawable", value);
                    }

                    if (resId > 0) {
                        holder = new ResourceHolder<>(resources.getDrawable(resId));
                    }
                }
            } else if ("color".equals(type)) {
                // A value beginning with "#" is parsed by Color.parseColor, for example "#FF0000"
                // or "#80FF0000"; a malformed string makes parseColor throw
                // IllegalArgumentException.
                if (value.startsWith("#")) {
                    //是颜色值

                    holder = new ResourceHolder<Drawable>(new ColorDrawable(Color.parseColor(value)));
                } else {
                    //是资源id
                    int colorId = ResourceUtils.getResourceId(context2, "color", value);
                    if (colorId > 0) {

                        holder = new ResourceHolder<Drawable>(resources.getDrawable(colorId));
                    }
                }
            }
        }

        // Any entry that was found in the config but produced no drawable ends here with an
        // exception naming the category, name and theme.
        if (holder == null) {
            throw new UnsupportedOperationException("Unable to find the Drawable."
                    + "Model:" + category + ",Name:" + name + ",Theme:" + themeName);
        } else {
            // StateListDrawables and noCache items are never cached, and other results are cached
            // only for main lookups.
            if (isMain && !(holder.value instanceof StateListDrawable) && !item.noCache)
                drawableCache.put(category + name, holder);
        }

        return holder;
    }

    protected @Override
    ResourceHolder<Integer> loadColorEntry(String category, String name) {
        // No cache is used for plain colors, and a direct entry that cannot be resolved returns
        // null rather than throwing.
        ResourceHolder<Integer> holder = null;

        ThemeConfigParser.ThemeItem item = findConfigItem(category, name);
        if (item == null) {
            return holder;
        }

        if (!TextUtils.isEmpty(item.ref)) {
            String[] refs = item.ref.split("@");

            if (refs.length == 2)
                holder = loadColorEntry(refs[0], refs[1]);
        } else {
            Context context2 = item.inherited ? context : this.context2;
            String type = item.type;
            String value = item.value;

            Resources resources = context2.getResources();
            DebugLog.logError("XXN","color name "+name);

            if ("color".equals(type)) {
                // A literal color is returned at once, bypassing the shared return at the end.
                if (value.startsWith("#")) {
                    //是颜色值
                    return new ResourceHolder<>(Color.parseColor(value));
                } else {
                    //是资源id
                    int colorId = ResourceUtils.getResourceId(context2, "color", value);
                    if (colorId > 0) {
                        return new ResourceHolder(resources.getColor(colorId));
                    }
                }
            }
        }

        return holder;
    }

    protected @Override
    ResourceHolder<ColorStateList> loadColorStateListEntry(String category, String name) {
        ResourceHolder<ColorStateList> holder = null;

        ThemeConfigParser.ThemeItem item = findConfigItem(category, name);
        if (item == null) {
            return holder;
        }

        // The cache is checked for every caller, before any ref is followed.
        holder = colorStateCache.get(category + name);
        if (holder != null) {
            return holder;
        }

        // A result reached through a ref is returned without being cached under the referring key;
        // only directly resolved entries are stored.
        if (!TextUtils.isEmpty(item.ref)) {
            String[] refs = item.ref.split("@");

            if (refs.length == 2)
                holder = loadColorStateListEntry(refs[0], refs[1]);

        } else {
            Context context2 = item.inherited ? context : this.context2;
            String type = item.type;
            String value = item.value;

            Resources resources = context2.getResources();
            if ("color".equals(type)) {
                if (value.startsWith("#")) {
                    //是颜色值

                    holder = new ResourceHolder<ColorStateList>(new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor(value)}));
                } else {
                    //是资源id
                    int colorId = ResourceUtils.getResourceId(context2, "color", value);
                    if (colorId > 0) {

                        holder = new ResourceHolder<ColorStateList>(resources.getColorStateList(colorId));
                    }
                }
            }

            if (holder != null) {
                if (!item.noCache)
                    colorStateCache.put(category + name, holder);
            } else {
                // A direct entry that is not a resolvable "color" type throws instead of returning
                // null.
                throw new UnsupportedOperationException("无法从该配置文件中读取对应Color属性.");
            }
        }

        return holder;
    }

    protected @Override
    ResourceHolder<Integer> loadIntEntry(String model, String name) {
        ResourceHolder<Integer> holder = null;


        ThemeConfigParser.ThemeItem item = findConfigItem(model, name);
        if (item != null) {
            if (!TextUtils.isEmpty(item.ref)) {
                String[] refs = item.ref.split("@");

                if (refs.length == 2)
                    holder = loadIntEntry(refs[0], refs[1]);
            } else {
                String type = item.type;
                String value = item.value;


                if ("int".equals(type)) {
                    // Integer.valueOf throws NumberFormatException for a non-numeric value, and
                    // any type other than "int" throws UnsupportedOperationException.
                    int data = Integer.valueOf(value);
                    holder = new ResourceHolder<>(data);
                } else {
                    throw new UnsupportedOperationException("无法从该配置文件中读取对应Int属性.");
                }

            }
        }

        return holder;
    }

    protected @Override
    ResourceHolder<String> loadStringEntry(String categroy, String name) {
        ResourceHolder<String> holder = null;

        ThemeConfigParser.ThemeItem item = findConfigItem(categroy, name);
        if (item != null) {
            if (!TextUtils.isEmpty(item.ref)) {
                String[] refs = item.ref.split("@");

                if (refs.length == 2)
                    holder = loadStringEntry(refs[0], refs[1]);
            } else {
                String type = item.type;
                String value = item.value;

                if ("string".equals(type)) {
                    // "@null" gives a holder wrapping null; any other value is returned verbatim
                    // as the string.
                    if ("@null".equals(value)) {
                        holder = new ResourceHolder<>(null);
                    } else {
                        holder = new ResourceHolder<String>(value);
                    }
                } else {
                    throw new UnsupportedOperationException("无法从该配置文件中读取对应String属性.");
                }

            }
        }

        return holder;
    }

    @Override
    protected void reset() {
        // do nothing
    }

    @Override
    public boolean isValid() {
        return context2 != null;
    }

    @Override
    public void load() {
        // The config must be parsed before markConfigLoaded() and the base load, and the
        // controller is prepared only after both have run.
        loadConfig();
        markConfigLoaded();
        super.load();
        themeHelper.prepare();
    }

    @Override
    public void unload() {
        super.unload();
        themeHelper.release();
    }

    private boolean fontLoaded;
    private Typeface typeface;

    @Override
    public Typeface getTypeface() {
        // The flag is set before loading, so a failed attempt is never retried. The
        // "fonts/font.otf" asset of the skin package is tried first, then "fonts/font.ttf", and
        // the result stays null if both fail.
        if (!fontLoaded) {
            fontLoaded = true;
            try {
                typeface = Typeface.createFromAsset(context2.getResources().getAssets(), "fonts/font.otf");
            } catch (Exception e) {
                try {
                    typeface = Typeface.createFromAsset(context2.getResources().getAssets(), "fonts/font.ttf");
                } catch (Exception e2) {

                }
            }
        }
        return typeface;
    }

    @Override
    public void setCallback(DrawingPreviewController controller) {
        // Only the part before the first ':' names the raw resource, so "ripple:2" looks up raw
        // "ripple" in the skin package Context.
        String res = getString("keyboard", "tap_effect");
        if (!TextUtils.isEmpty(res)) {
            String[] resInfo = res.split(":");
            Context context = getContext();
            int resId = ResourceUtils.getResourceId(context, "raw", resInfo[0]);
            controller.setResource(resId, context);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on themeName, so themes with the same name from different packages
        // compare equal.
        return (obj instanceof ApkTheme) && TextUtils.equals(themeName, ((ApkTheme) obj).getThemeName());
    }

    @Override
    public int hashCode() {
        return themeName == null ? 0 : themeName.hashCode();
    }

    public Context getContext() {
        return context2;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    protected ResourceHolder<Drawable> findDrawableEntry(String category, String name) {
        // 检查是否启用
        if ("keyboard".equals(category) && "background".equals(name) && isDynamicEnabled()) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                return new ResourceHolder<Drawable>(drawable);
            }
        }
        return super.findDrawableEntry(category, name);
    }

    // =========================动态键盘=========================
    private Boolean dynamicBgEnabled;
    private Drawable dynamicBackground;

    @Override
    public boolean isDynamicEnabled() {
        // Computed once and kept in a Boolean, so the orientation at the first call decides the
        // result for the theme's lifetime. It also requires the skin package to list a
        // "kbd_dyna_bg" asset.
        if (dynamicBgEnabled == null) {
            dynamicBgEnabled = isPortrait()
                    && AssetIndexCache.isAssetListed(context2, "kbd_dyna_bg");
        }
        return dynamicBgEnabled;
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable = null;
        if (isDynamicEnabled()) {
            // The GIF is decoded at most once on success; an IOException leaves the field null, so
            // the next call tries again.
            if (dynamicBackground == null) {
                String objectPath = "kbd_dyna_bg/kbd_bg.gif";
                try {
                    dynamicBackground = new FitBitmapDrawable(context2.getAssets(), objectPath);
                } catch (IOException e) {
                    dynamicBackground = null;
                }
            }
            drawable = dynamicBackground;
        }
        return drawable;
    }

    @Override
    public PauseController getController() {
        return themeHelper;
    }
    // =========================动态键盘=========================
}
