/*
 * Serves theme values (ints, strings, colors, color state lists and drawables) by keyed lookup,
 * and leaves reading the entries to subclasses through the abstract load*Entry methods. Each
 * public getter blocks until markConfigLoaded opens the config latch. It then asks an overridable
 * find*Entry hook first and the subclass loader second. Outside test mode, any exception from a
 * lookup sets disabled, returns a default and posts a main-thread task that calls reset and
 * switches ThemeManager to a preset theme named white; after that, every getter returns its
 * default without a lookup. Bitmaps reported through onBitmap are pooled and recycled by unload,
 * and isLoaded needs load to have run and unload not to have run.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 主题资源读取的基类,相关加载操作在load回调中执行
 */
public abstract class AbstractTheme implements SkinTheme,
        BitmapListener {
    /**
     * Parsed theme configuration; it stays null until loadConfig runs, so findConfigItem, getName
     * and getPath return null before then.
     */
    protected ThemeConfigParser config;
    /**
     * Opened once by markConfigLoaded; every getter waits on it, so a getter called earlier blocks
     * its thread until then.
     */
    private final CountDownLatch configLatch = new CountDownLatch(1);
    /**
     * Opened by the base load. A CountDownLatch cannot be reset, so after unload isLoaded relies
     * on recycled to report false.
     */
    private final CountDownLatch loadLatch = new CountDownLatch(1);

    /**
     * Drawable entries keyed by configKey joined to key, e.g. keyboard and background give
     * keyboardbackground; unload clears it.
     */
    protected final Map<String, ResourceHolder<Drawable>> drawableCache;
    /**
     * Color state list entries, keyed the same way as drawableCache.
     */
    protected final Map<String, ResourceHolder<ColorStateList>> colorStateCache;
    /**
     * Bitmaps collected by onBitmap while the theme is live; unload recycles and empties it.
     */
    protected Collection<Bitmap> bitmapPool;
    protected Context context;

    protected ColorMatrix colorMatrix = new ColorMatrix();
    protected float scale = 1;
    protected float brightnessScale = 1;
    /**
     * Set by unload; after that, onBitmap recycles instead of pooling and isLoaded reports false.
     */
    private boolean recycled;

    public AbstractTheme(Context context) {
        super();
        this.context = context;
        drawableCache = new HashMap<String, ResourceHolder<Drawable>>();
        colorStateCache = new HashMap<String, ResourceHolder<ColorStateList>>();
        bitmapPool = new ArrayList<Bitmap>();
        recycled = false;
    }

    /**
     * 子类可以复写此方法实现加载数据源操作
     * 子类若复写此方法,最后一步务必调用AbstractTheme的load方法
     */
    @Override
    public void load() {
        // Opens loadLatch, which releases waitLoaded callers and lets isLoaded report true.
        loadLatch.countDown();
    }

    /**
     * Blocks until load has run; on interruption it prints the stack trace and returns with the
     * latch still closed.
     */
    protected final void waitLoaded() {
        try {
            loadLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析主题配置文件
     */
    protected void loadConfig(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Replaces config but does not open configLatch, so markConfigLoaded must still be called
        // before waiting getters proceed.
        config = ThemeConfigParser.parse(parser, context);
    }

    protected final void markConfigLoaded() {
        configLatch.countDown();
    }

    /**
     * Interruption behaves as in waitLoaded: the getter carries on even if the config was never
     * marked loaded.
     */
    protected final void waitConfig() {
        try {
            configLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找配置资源,若子类有自己资源的处理方法，可通过该方法先从配置文件中查找
     */
    protected ThemeConfigParser.ThemeItem findConfigItem(String configKey, String key) {
        // A null config yields null, which the loaders treat as a missing item.
        return config != null ? config.getItem(configKey, key) : null;
    }

    @Override
    public String getName() {
        // The latch gives a caller on another thread a consistent view of config once it has been
        // marked loaded.
        waitConfig();
        return config != null ? config.getAnimator() : null;
    }

    @Override
    public String getPath() {
        waitConfig();
        return config != null ? config.getTheme() : null;
    }

    @Override
    public int getIntFromConfig(String configKey, String key) {
        // Returns 0 when the theme is disabled, a key is empty, no entry resolves, or a lookup
        // fails.
        int intValue = 0;
        if (disabled) return intValue;
        try {
            waitConfig();
            if (!TextUtils.isEmpty(configKey) && !TextUtils.isEmpty(key)) {
                // 先从子加载方面中进行配置查找
                ResourceHolder<Integer> entry = findColorEntry(configKey, key);
                if (null != entry) {
                    return entry.value;
                }
                // loadColorEntry is asked only when the findColorEntry hook returned null.
                entry = loadColorEntry(configKey, key);

                // Fallback when the config has no hint_key_color: it reads keyboard/key_color
                // through this same method and passes it with 0xB3 to ColorUtil.setAlpha.
                if (null == entry && key.equals("hint_key_color")) {
                    int keyColor = getIntFromConfig("keyboard", "key_color");
                    int hintKeyColor = ColorUtil.setAlpha(keyColor, 0xB3);
                    entry = new ResourceHolder<Integer>(hintKeyColor);
                }
                // pressed_hint_key_color falls back to keyboard/pressed_key_color unchanged.
                if (null == entry && key.equals("pressed_hint_key_color")) {
                    int pressedKeyColor = getIntFromConfig("keyboard", "pressed_key_color");
                    entry = new ResourceHolder<Integer>(pressedKeyColor);
                }

                if (null != entry) {
                    return entry.value;
                }
            }
        } catch (Exception e) {
            // In test mode the exception propagates; otherwise the theme disables itself.
            if (TestConfig.testMode)
                throw e;
            // Set at once, so later calls return the default without another lookup; the theme
            // switch itself runs later on the main looper.
            disabled = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reset();
                    ThemeManager.getInstance().setTheme(new PresetTheme(context, "white"));
                }
            });
        }
        return intValue;
    }

    /**
     * Main-looper handler used by every getter's failure path, so reset and ThemeManager.setTheme
     * run on the UI thread whatever thread the caller used.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    public static class ResourceHolder<RESOURCE> {
        public RESOURCE value;

        public ResourceHolder(RESOURCE value) {
            super();
            this.value = value;
        }
    }

    @Override
    public void unload() {
        // Set before recycling, so bitmaps passed to onBitmap from now on are recycled at once
        // instead of pooled.
        recycled = true;
        drawableCache.clear();
        //停止播放音效
        FeedbackPlayer.getInstance().clearSounds();
        // Null items, which onBitmap may pool, are skipped.
        for (Bitmap bitmap : bitmapPool) {
            if (null != bitmap) {
                bitmap.recycle();
            }
        }
        bitmapPool.clear();
    }

    @Override
    public boolean isLoaded() {
        // True only between load and unload.
        return loadLatch.getCount() == 0 && !recycled;
    }

    protected abstract ResourceHolder<Integer> loadIntEntry(String biz, String key);

    protected abstract ResourceHolder<String> loadStringEntry(String biz, String key);

    protected abstract ResourceHolder<Integer> loadColorEntry(String configKey, String key);

    protected abstract ResourceHolder<ColorStateList> loadColorStateListEntry(String configKey, String key);

    protected abstract ResourceHolder<Drawable> loadDrawableEntry(String configKey, String key, boolean cascade);

    /**
     * Top-level drawable lookups pass cascade true; ZipTheme uses that flag to decide whether to
     * read and write drawableCache.
     */
    protected final ResourceHolder<Drawable> getDrawableEntry(String configKey,
            String key) {
        return loadDrawableEntry(configKey, key, true);
    }

    @Override
    public int getInt(String configKey, String key) {
        int intValue = 0;
        if (disabled) return intValue;
        try {
            waitConfig();
            if (!TextUtils.isEmpty(configKey) && !TextUtils.isEmpty(key)) {
                // findIntEntry returns null by default, so the loader answers unless a subclass
                // overrides the hook.
                ResourceHolder<Integer> entry = findIntEntry(configKey, key);
                if (null == entry) {
                    entry = loadIntEntry(configKey, key);
                }
                if (null != entry) {
                    return entry.value;
                }
            }
        } catch (Exception e) {
            if (TestConfig.testMode)
                throw e;
            disabled = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reset();
                    ThemeManager.getInstance().setTheme(new PresetTheme(context, "white"));
                }
            });
        }
        return intValue;
    }

    @Override
    public String getString(String configKey, String key) {
        String stringVal = null;
        if (disabled) return stringVal;
        try {
            waitConfig();
            if (!TextUtils.isEmpty(configKey) && !TextUtils.isEmpty(key)) {
                ResourceHolder<String> entry = findStringEntry(configKey, key);
                if (null == entry) {
                    entry = loadStringEntry(configKey, key);
                }
                if (null != entry) {
                    // A holder with a null value returns null here, with no further fallback.
                    return entry.value;
                }
            }
        } catch (Exception e) {
            if (TestConfig.testMode)
                throw e;
            disabled = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reset();
                    ThemeManager.getInstance().setTheme(new PresetTheme(context, "white"));
                }
            });
        }
        return stringVal;
    }

    protected ResourceHolder<String> findStringEntry(String configKey, String key) {
        return null;
    }

    @Override
    public Drawable getDrawable(String configKey, String key) {
        Drawable drawable = null;
        if (disabled) return null;
        try {
            waitConfig();
            if (!TextUtils
                    .isEmpty(configKey) && !TextUtils.isEmpty(key)) {
                // 先从子加载方面中进行配置查找
                ResourceHolder<Drawable> entry = findDrawableEntry(configKey, key);
                // A subclass hook result wins, even when its value is null.
                if (null != entry) {
                    return entry.value;
                }
                // Goes through loadDrawableEntry with cascade true, so cached drawables are
                // reused.
                entry = getDrawableEntry(configKey, key);
                if (null != entry) {
                    return entry.value;
                }
            }
        } catch (Exception e) {
            if (TestConfig.testMode)
                throw e;
            disabled = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reset();
                    ThemeManager.getInstance().setTheme(new PresetTheme(context, "white"));
                }
            });
        }
        // Still null here when the keys are empty, nothing resolves, or a lookup failed.
        return drawable;
    }


    protected ResourceHolder<Drawable> findDrawableEntry(String configKey, String key) {
        return null;
    }

    @Override
    public ColorStateList getColorStateList(String configKey, String key) {
        ColorStateList list = null;
        // A disabled theme returns an empty list instead of null, so getColorForState on it yields
        // the caller's default color.
        if (disabled) {
            //初始化list
            list = new ColorStateList(new int[][]{}, new int[]{});
            return list;
        }
        try {
            waitConfig();
            if (!TextUtils.isEmpty(configKey) && !TextUtils.isEmpty(key)) {
                ResourceHolder<ColorStateList> entry = findColorStateListEntry(configKey, key);
                if (null != entry) {
                    return entry.value;
                }
                entry = loadColorStateListEntry(configKey, key);
                if (null != entry) {
                    list = entry.value;
                }
                // A missing or null list is turned into an exception, so it takes the same
                // disable-and-fallback path as a failed load.
                if (null == list) {
                    throw new RuntimeException(configKey + ":" + key);
                }
            }
        } catch (Exception e) {
            if (TestConfig.testMode)
                throw e;
            disabled = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reset();
                    ThemeManager.getInstance().setTheme(new PresetTheme(context, "white"));
                }
            });
            //初始化list
            list = new ColorStateList(new int[][]{}, new int[]{});
        }
        return list;
    }


    protected ResourceHolder<ColorStateList> findColorStateListEntry(String configKey, String key) {
        return null;
    }

    /**
     * 子类可复写此方法优先提供颜色配置,默认返回null
     */
    protected ResourceHolder<Integer> findColorEntry(String configKey, String key) {
        return null;
    }


    protected ResourceHolder<Integer> findIntEntry(String configKey, String key) {
        return null;
    }

    /**
     * The base always reports not ready; subclasses may override this.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    private boolean disabled;

    /**
     * Pooling lets unload recycle every bitmap handed over while the theme is live; a null bitmap
     * is pooled too and skipped by unload.
     */
    @Override
    public void onBitmap(Bitmap bitmap) {
        if (recycled) {
            if (null != bitmap) {
                bitmap.recycle();
            }
        } else {
            bitmapPool.add(bitmap);
        }
    }

    /**
     * Compares the current resource configuration's orientation with portrait; square or undefined
     * orientations count as not portrait.
     */
    protected boolean isPortrait() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Run on the main thread by each getter's failure path before the preset theme replaces this
     * one.
     */
    protected abstract void reset();
}
