/*
 * Builds a theme from a config.xml read out of the host app's assets, then overrides base lookups
 * with values kept in its own fields: key colors, sound names, background bitmaps, divider
 * drawables, a last-line color, and key background opacity and brightness. The find*Entry
 * overrides return these fields for known model/name pairs and defer to the superclass for
 * everything else. load() wraps the bitmaps in BitmapDrawables before the base load and then
 * prepares the dynamic-feature controller. getDrawable(model, name) post-processes results: it
 * applies a brightness filter to backgrounds and an alpha to key backgrounds. In portrait, a GIF
 * at gifPath can replace the keyboard background.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.StateSet;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AssetTheme extends AssetsTheme implements SkinMarker, DynamicHost {

    @Override
    protected void preload() {
        // Reads fontDir + "/config.xml" from the host assets as UTF-8 and hands the pull parser to
        // the inherited loadConfig. Every error is printed and swallowed, and the stream is closed
        // in finally.
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fontDir + "/config.xml");

            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = parserFactory.newPullParser();
            xmlPullParser.setInput(inputStream, "UTF-8");

            loadConfig(xmlPullParser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * As int fields these default to 0, a fully transparent black, until they are assigned.
     */
    private int hintKeyColor, pressedHintKeyColor, keyColor, pressedKeyColor, previewKeyColor, pressedActionKeyColor, actionKeyColor, dividerColor;
    private int keyBackgroundOpacity, keyBackgroundBrightness;

    @Override
    protected ResourceHolder<Integer> findColorEntry(String model, String name) {
        // Known keyboard and candidate names return field values; any name that does not match
        // falls through the switch to the superclass.
        if ("keyboard".equals(model)) {
            switch (name) {
                case "key_color":
                    //键盘中按键的颜色
                    return new ResourceHolder<>(keyColor);
                case "pressed_key_color":
                    //键盘中按键按下后的颜色
                    return new ResourceHolder<>(pressedKeyColor);
                case "pressed_hint_key_color":
                    return new ResourceHolder<>(pressedHintKeyColor);
                case "hint_key_color":
                    return new ResourceHolder<>(hintKeyColor);
                case "preview_key_color":
                    //按键预览的颜色
                    return new ResourceHolder<>(previewKeyColor);
                // Every pressed functional-key variant shares the single pressedActionKeyColor.
                case "pressed_functional_key_color":
                case "pressed_emoji_key_color":
                case "pressed_enter_key_color":
                case "pressed_delete_key_color":
                case "pressed_shift_key_color":
                case "pressed_space_key_color":
                case "pressed_symbol_key_color":
                case "more_pressed_key_color":
                    //键盘中按键按下后的颜色
                    return new ResourceHolder<>(pressedActionKeyColor);
                // Every unpressed functional key shares the action color.
                case "function_key_color":
                case "emoji_key_color":
                case "enter_key_color":
                case "delete_key_color":
                case "shift_key_color":
                case "space_key_color":
                case "symbol_key_color":
                case "more_key_color":
                    //键盘中功能键的颜色
                    return new ResourceHolder<>(actionKeyColor);
            }
        } else if ("candidate".equals(model)) {
            switch (name) {
                case "divider_color":
                    return new ResourceHolder<>(dividerColor);
            }
        }
        return super.findColorEntry(model, name);
    }

    private SoundSet soundConfig;

    @Override
    protected ResourceHolder<String> findStringEntry(String model, String name) {
        // A field that is null is still wrapped and returned, so the base lookup is skipped for
        // that name.
        if ("keyboard".equals(model) && soundConfig != null) {
            switch (name) {
                case "key_sound":
                    // Without a soundConfig the base lookup is used.
                    return new ResourceHolder<>(soundConfig.keySound);
                case "function_key_sound":
                    return new ResourceHolder<>(soundConfig.functionKeySound);
                case "space_bar_key_sound":
                    return new ResourceHolder<>(soundConfig.spaceBarKeySound);
                case "enter_key_sound":
                    return new ResourceHolder<>(soundConfig.enterKeySound);
                case "shift_key_sound":
                    return new ResourceHolder<>(soundConfig.shiftKeySound);
                case "delete_key_sound":
                    return new ResourceHolder<>(soundConfig.deleteKeySound);
                case "symbol_key_sound":
                    return new ResourceHolder<>(soundConfig.symbolKeySound);
                case "emoji_key_sound":
                    return new ResourceHolder<>(soundConfig.emojiKeySound);
            }
        }
        return super.findStringEntry(model, name);
    }

    @Override
    protected ResourceHolder<ColorStateList> findColorStateListEntry(String model, String name) {
        if ("keyboard".equals(model)) {
            switch (name) {
                // The single wildcard state makes the space key show keyColor whether or not it is
                // pressed.
                case "space_key_color":
                    //键盘空格键的颜色
                    ColorStateList list = new ColorStateList(new int[][]{StateSet.WILD_CARD}, new int[]{keyColor});
                    return new ResourceHolder<>(list);
            }

        }

        return super.findColorStateListEntry(model, name);
    }

    private Drawable verticalDividerDrawable, horizontalDividerDrawable, backgroundDrawable;

    private Drawable keyboardBackground;
    private Bitmap backgroundBitmap, candidateBitmap;
    private Integer lastLineColor;
    private String resourcePath;

    @Override
    protected ResourceHolder<Drawable> findDrawableEntry(String model, String name) {
        // Each case calls waitLoaded() before reading its field; a null field breaks out of the
        // switch and falls back to the superclass lookup.
        switch (model) {
            case "candidate":
                switch (name) {
                    case "background":
                        waitLoaded();
                        if (backgroundDrawable != null)
                            return new ResourceHolder<>(backgroundDrawable);
                        break;
                }
                break;
            case "keyboard":
                switch (name) {
                    case "background":
                        waitLoaded();
                        if (isDynamicEnabled()) {
                            Drawable drawable = getDrawable();
                            if (drawable != null) {
                                // The animated background takes priority over the static keyboard
                                // bitmap whenever it is enabled and decodes.
                                return new ResourceHolder<>(drawable); // 返回动态背景
                            }
                        }
                        if (keyboardBackground != null)
                            return new ResourceHolder<>(keyboardBackground);
                        break;
                    // Both horizontal divider names share one drawable.
                    case "divider_horizontal_1":
                    case "divider_horizontal_2":
                        waitLoaded();
                        if (horizontalDividerDrawable != null) {
                            return new ResourceHolder<>(horizontalDividerDrawable);
                        }
                        break;
                    case "divider_vertical":
                        waitLoaded();
                        if (verticalDividerDrawable != null) {
                            return new ResourceHolder<>(verticalDividerDrawable);
                        }
                        break;
                    case "last_line_background":
                        waitLoaded();
                        if (lastLineColor != null) {
                            // A new ColorDrawable is created on every lookup of the last-line
                            // background.
                            return new ResourceHolder<Drawable>(new ColorDrawable(lastLineColor));
                        }
                        break;

                }
        }

        return super.findDrawableEntry(model, name);
    }

    @Override
    public void load() {
        Resources resources = context.getResources();
        // New drawables are created on each load from the current bitmaps; a null bitmap gives a
        // null drawable, so the lookup falls back to the superclass.
        backgroundDrawable = candidateBitmap != null ? new BitmapDrawable(resources, candidateBitmap) : null; // 创建实例
        keyboardBackground = backgroundBitmap != null ? new BitmapDrawable(resources, backgroundBitmap) : null;

        super.load();
        themeHelper.prepare();
    }

    @Override
    public void unload() {
        super.unload();
        themeHelper.release();
    }

    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    @Override
    public void setCallback(DrawingPreviewController controller) {
        // With no resource path, the effect is cleared. A path starting with "assets" has its
        // first "assets/" removed and is used with mode 2: "assets/themes/x" gives drawables at
        // "themes/x/res/drawable" and config "themes/x/res/raw/tap_effect.json". Any other path is
        // used unchanged with mode 1.
        if (TextUtils.isEmpty(resourcePath)) {
            controller.setResource(0, null);
        } else if (resourcePath.startsWith("assets")) {
            String configName = resourcePath.replaceFirst("assets/", "") + "/res/raw/tap_effect.json";
            controller.setSource(resourcePath.replaceFirst("assets/", "") + "/res/drawable", configName, 2);
        } else {
            String source = resourcePath + "/res/raw/tap_effect.json";
            controller.setSource(resourcePath + "/res/drawable", source, 1);
        }

    }

    @Override
    public int getInt(String model, String name) {
        // The switch looks only at name, so these values are returned for any model;
        // background_type is always 1.
        switch (name) {
            case "background_type":
                return 1;
            case "key_background_opacity":
                return keyBackgroundOpacity;
            case "key_background_brightness":
                return keyBackgroundBrightness;
            default:
                return super.getInt(model, name);
        }
    }

    @Override
    public Drawable getDrawable(String model, String name) {
        Drawable result = super.getDrawable(model, name);
        if (result != null) {
            if ("background".equals(name)) {
                // Brightness 128 gives scale 1.0. For the candidate bar, values above 128 are
                // compressed by a factor of ten: 228 becomes 138, a scale of about 1.08, while the
                // keyboard's 228 gives 1.78.
                int brightness = getInt("keyboard", "key_background_brightness");
                if ("candidate".equals(model)) {
                    if (brightness > 128) {
                        brightness = 128 + (brightness - 128) / 10;
                    }
                    brightnessScale = brightness / 128.0f;
                } else if ("keyboard".equals(model)) {
                    brightnessScale = brightness / 128.0f;
                }
                colorMatrix.reset();
                // Scales the red, green and blue channels by the same factor and leaves alpha
                // unchanged. The filter is set on the returned drawable object itself.
                colorMatrix.setScale(brightnessScale, brightnessScale, brightnessScale, 1.0f);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                result.setColorFilter(filter);
            } else if (name != null && name.contains("key_background")) {
                // key_background and space_bar_key_background use keyBackground, and every other
                // name containing "key_background" uses altKeyBackground, each only when that
                // field is set.
                if ("key_background".equals(name) || "space_bar_key_background".equals(name)) {
                    if (keyBackground != null) {
                        result = keyBackground;
                    }
                } else {
                    if (altKeyBackground != null) {
                        result = altKeyBackground;
                    }

                }
                // The opacity is read through super.getInt, not this class's override, and stored
                // in the field, which is what getInt returns for "key_background_opacity".
                keyBackgroundOpacity = super.getInt("keyboard", "key_background_opacity");
                result.setAlpha(keyBackgroundOpacity);
            }
        }
        return result;
    }

    @Override
    public boolean isReady() {
        // Always reports ready.
        return true;
    }

    // =========================动态键盘=========================
    private Boolean dynamicBgEnabled;
    private Drawable dynamicDrawable;
    private String gifPath;

    @Override
    public boolean isDynamicEnabled() {
        if (dynamicBgEnabled == null) {
            // Computed once, so the orientation at the first call decides the result. It also
            // requires gifPath to be non-null and to end in ".gif".
            dynamicBgEnabled = isPortrait() && gifPath != null && gifPath.endsWith(".gif");
        }
        return dynamicBgEnabled;
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable = null;
        if (isDynamicEnabled()) {
            if (dynamicDrawable == null) {
                try {
                    // The GIF is decoded from a file path at most once on success; an IOException
                    // leaves the field null, so the next call retries.
                    dynamicDrawable = new FitBitmapDrawable(gifPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    dynamicDrawable = null;
                }
            }
            drawable = dynamicDrawable;
        }
        return drawable;
    }

    @Override
    public PauseController getController() {
        return themeHelper;
    }
    // =========================动态键盘=========================

    private Drawable keyBackground, altKeyBackground;
    /**
     * The field initializer runs during construction, before any constructor body of this class,
     * passing this theme as host.
     */
    private DynamicFeatureController themeHelper = new DynamicFeatureController(this);
}
