/*
 * Keyboard skin theme that layers skin-specific colors, key sounds, drawables and an optional
 * animated GIF background over the lookups of its ZipTheme parent. Each find*Entry override
 * answers the keys it knows from its own fields and sends every other key and group to super.
 * initPaths parses config.xml under assetDir. load wraps the background bitmaps into drawables
 * before the parent loads and then prepares the effect controller, and unload releases that
 * controller after the parent. getDrawable post-processes parent results, applying brightness to
 * backgrounds and opacity to key backgrounds.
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
import android.util.Log;
import android.util.StateSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class KeyboardTheme extends ZipTheme implements DynamicHost, SkinMarker {

    private String skinPath;
    private String skinName;
    /**
     * Returned as-is by getInt; keyBackgroundOpacity is also refreshed from the parent each time a
     * key background drawable is fetched.
     */
    protected int keyBackgroundOpacity;
    protected int keyBackgroundBrightness;
    private Bitmap backgroundBitmap;
    private Bitmap candidateBackgroundBitmap;
    private Drawable backgroundDrawable;
    private Drawable candidateBackgroundDrawable;
    private Drawable dividerHorizontalDrawable;
    private Drawable dividerVerticalDrawable;
    private int previewKeyColor;
    private int keyColor;
    private int hintKeyColor;
    private int pressedHintKeyColor;
    private int pressedKeyColor;
    private int pressedFunctionKeyColor;
    private int otherKeyColor;
    /**
     * Boxed so null can mean no last-line color, in which case last_line_background falls through
     * to the parent lookup.
     */
    private Integer lastLineBackgroundColor;
    private int dividerColor;

    private Drawable gifDrawable;

    /**
     * Tri-state cache: null until isDynamicEnabled first runs, after which the computed answer is
     * kept even if orientation later changes.
     */
    private Boolean isAnimatedBackground;
    private String gifPath;
    private SoundSet soundSet;

    private DynamicFeatureController effectController;

    /**
     * Registers this theme with the effect controller, which load prepares and unload releases.
     */
    protected KeyboardTheme() {
        super(null);
        effectController = new DynamicFeatureController(this);
    }

    public String getSkinName() {
        return skinName;
    }

    /**
     * Points the tap-effect preview at the skin's res/raw/tap_effect.json and res/drawable folder,
     * or clears it when there is no skin path. Asset skins drop the first "assets/" and use source
     * type 2, so "assets/skins/blue" gives "skins/blue/res/raw/tap_effect.json" and
     * "skins/blue/res/drawable"; any other path is used as a file path with type 1.
     */
    @Override
    public void setCallback(DrawingPreviewController setter) {
        if (TextUtils.isEmpty(skinPath)) {
            setter.setResource(0, null);
        } else if (skinPath.startsWith("assets")) {
            String jsonFile = skinPath.replaceFirst("assets/", "")
                    + File.separator + "res"
                    + File.separator + "raw"
                    + File.separator + "tap_effect" + ".json";
            String imageFile = skinPath.replaceFirst("assets/", "")
                    + File.separator + "res"
                    + File.separator + "drawable";
            setter.setSource(imageFile, jsonFile, 2);
        } else {
            String jsonFile = skinPath
                    + File.separator + "res"
                    + File.separator + "raw"
                    + File.separator + "tap_effect" + ".json";
            String imageFile = skinPath
                    + File.separator + "res"
                    + File.separator + "drawable";
            setter.setSource(imageFile, jsonFile, 1);
        }
    }

    /**
     * Drawables are built from the bitmaps before super.load() and the effect controller is
     * prepared only afterwards; a null bitmap leaves its drawable null, so that lookup defers to
     * the parent.
     */
    @Override
    public void load() {
        Resources resources = context.getResources();
        candidateBackgroundDrawable = candidateBackgroundBitmap != null ? new BitmapDrawable(resources, candidateBackgroundBitmap) : null;
        backgroundDrawable = backgroundBitmap != null ? new BitmapDrawable(resources, backgroundBitmap) : null;
        super.load();

        effectController.prepare();
    }

    @Override
    protected void initPaths() {
        // A missing config file is not an error: the method returns and every field keeps its
        // default. Parse and read errors are printed and swallowed, so the theme carries on with
        // whatever state loadConfig left.
        File configFile = new File(assetDir, "/config.xml");
        if (!configFile.exists() || !configFile.isFile()) {
            return;
        }

        InputStream is = null;
        try {
            is = new FileInputStream(configFile);
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(is, "UTF-8");
            loadConfig(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void unload() {
        // The parent unloads first, then the controller is released, reversing the order used in
        // load.
        super.unload();
        effectController.release();
    }

    /**
     * All functional key colors collapse onto two fields: the pressed_* variants and
     * more_pressed_key_color share pressedFunctionKeyColor, and the idle ones share otherKeyColor.
     * Each call boxes the current field value.
     */
    @Override
    protected ResourceHolder<Integer> findColorEntry(String groupName, String key) {
        if ("keyboard".equals(groupName)) {
            switch (key) {
                case "hint_key_color":
                    return new ResourceHolder<Integer>(hintKeyColor);
                case "pressed_hint_key_color":
                    return new ResourceHolder<Integer>(pressedHintKeyColor);
                case "key_color":
                    return new ResourceHolder<Integer>(keyColor);
                case "preview_key_color":
                    return new ResourceHolder<Integer>(previewKeyColor);
                case "pressed_key_color":
                    return new ResourceHolder<Integer>(pressedKeyColor);
                case "pressed_functional_key_color":
                case "pressed_emoji_key_color":
                case "pressed_enter_key_color":
                case "pressed_delete_key_color":
                case "pressed_shift_key_color":
                case "pressed_space_key_color":
                case "pressed_symbol_key_color":
                case "more_pressed_key_color":
                    return new ResourceHolder<>(pressedFunctionKeyColor);
                case "function_key_color":
                case "emoji_key_color":
                case "enter_key_color":
                case "delete_key_color":
                case "shift_key_color":
                case "space_key_color":
                case "symbol_key_color":
                case "more_key_color":
                    return new ResourceHolder<Integer>(otherKeyColor);
            }
        } else if ("candidate".equals(groupName)) {
            switch (key) {
                case "divider_color":
                    return new ResourceHolder<Integer>(dividerColor);
            }
        }
        return super.findColorEntry(groupName, key);
    }

    /**
     * Each key sound comes from the matching SoundSet field; unlisted keys and every group other
     * than keyboard go to the parent.
     */
    @Override
    protected ResourceHolder<String> findStringEntry(String groupName, String key) {
        if ("keyboard".equals(groupName) && soundSet != null) {
            switch (key) {
                case "key_sound":
                    // Without a sound set, these keys defer to super.
                    return new ResourceHolder<String>(soundSet.keySound);
                case "space_bar_key_sound":
                    return new ResourceHolder<String>(soundSet.spaceBarKeySound);
                case "delete_key_sound":
                    return new ResourceHolder<String>(soundSet.deleteKeySound);
                case "shift_key_sound":
                    return new ResourceHolder<String>(soundSet.shiftKeySound);
                case "enter_key_sound":
                    return new ResourceHolder<String>(soundSet.enterKeySound);
                case "emoji_key_sound":
                    return new ResourceHolder<String>(soundSet.emojiKeySound);
                case "function_key_sound":
                    return new ResourceHolder<String>(soundSet.functionKeySound);
                case "symbol_key_sound":
                    return new ResourceHolder<String>(soundSet.symbolKeySound);
            }
        }
        return super.findStringEntry(groupName, key);
    }

    /**
     * The space key's state list uses the wildcard state set with keyColor, so it shows one color
     * in every state, pressed included, while the plain color lookup above maps space_key_color to
     * otherKeyColor.
     */
    @Override
    protected ResourceHolder<ColorStateList> findColorStateListEntry(String groupName, String key) {
        if ("keyboard".equals(groupName)) {
            switch (key) {
                case "space_key_color":
                    ColorStateList colorStateList = new ColorStateList(new int[][]{StateSet.WILD_CARD},new int[]{keyColor});
                    return new ResourceHolder<ColorStateList>(colorStateList);
            }
        }
        return super.findColorStateListEntry(groupName, key);
    }

    /**
     * waitLoaded is called before each skin field is read. For the keyboard background an animated
     * drawable wins when dynamic backgrounds are enabled and the GIF opened, then the static
     * bitmap drawable, then the parent's. The candidate case needs no break because it is the last
     * case; unmatched keys fall through to super.
     */
    @Override
    protected ResourceHolder<Drawable> findDrawableEntry(String groupName, String key) {
        switch (groupName) {
            case "keyboard": {
                switch (key) {
                    case "background":
                        waitLoaded();
                        if (isDynamicEnabled()) {
                            Drawable drawable = getDrawable();
                            Log.e("FunKeyboard", "============onDrawableInteraction drawable = " + drawable);
                            if (drawable != null) {
                                return new ResourceHolder<Drawable>(drawable);
                            }
                        }

                        if (backgroundDrawable != null) {
                            return new ResourceHolder<>(backgroundDrawable);
                        }
                        break;
                    case "divider_horizontal_1":
                    case "divider_horizontal_2":
                        waitLoaded();
                        if (dividerHorizontalDrawable != null) {
                            return new ResourceHolder<>(dividerHorizontalDrawable);
                        }
                        break;
                    case "divider_vertical":
                        waitLoaded();
                        if (dividerVerticalDrawable != null) {
                            return new ResourceHolder<>(dividerVerticalDrawable);
                        }
                        break;
                    case "last_line_background":
                        waitLoaded();
                        // A new ColorDrawable is made on each call, so callers never share one for
                        // this key.
                        if (lastLineBackgroundColor != null) {
                            return new ResourceHolder<>(new ColorDrawable(lastLineBackgroundColor));
                        }
                        break;
                }
                break;
            }
            case "candidate": {
                switch (key) {
                    case "background":
                        waitLoaded();
                        if (candidateBackgroundDrawable != null) {
                            return new ResourceHolder<>(candidateBackgroundDrawable);
                        }
                        break;
                }
            }
        }
        return super.findDrawableEntry(groupName, key);
    }

    /**
     * Dispatches on key alone, so these three keys give the same value for every group;
     * background_type is fixed at 1.
     */
    @Override
    public int getInt(String groupName, String key) {
        switch (key) {
            case "key_background_opacity":
                return keyBackgroundOpacity;
            case "key_background_brightness":
                return keyBackgroundBrightness;
            case "background_type":
                return 1;
            default:
                return super.getInt(groupName, key);
        }
    }

    /**
     * For backgrounds, brightness becomes an RGB scale where 128 means 1.0. On the keyboard 228
     * gives 228/128 ≈ 1.78, while the candidate bar keeps only a tenth of the excess above 128, so
     * 228 becomes 128 + 100/10 = 138, a scale of about 1.08. Values at or below 128 scale the same
     * in both groups, so 64 halves the colors.
     */
    @Override
    public Drawable getDrawable(String groupName, String key) {
        Drawable drawable = super.getDrawable(groupName, key);
        if (drawable == null) {
            return drawable;
        }
        if ("background".equals(key)) {
            int brightness = getInt("keyboard", "key_background_brightness");
            if ("candidate".equals(groupName)) {
                // The candidate bar brightens much less than the keyboard
                if (brightness > 128) {
                    brightness -= 128;
                    brightness /= 10;
                    brightness += 128;
                }
                brightnessScale = brightness / 128f;
            } else if ("keyboard".equals(groupName)) {
                brightnessScale = brightness / 128f;
            }
            // brightnessScale and colorMatrix are inherited fields shared across calls; a
            // background in any other group reuses the scale left by the previous call.
            colorMatrix.reset();
            colorMatrix.setScale(brightnessScale, brightnessScale, brightnessScale, 1);
            drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        } else if (key != null && key.contains("key_background")) {
            // Read through super.getInt because this class's getInt would only return the cached
            // field; storing it back makes later getInt calls report the fresh value.
            keyBackgroundOpacity = super.getInt("keyboard", "key_background_opacity");
            drawable.setAlpha(keyBackgroundOpacity);
        }
        return drawable;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * An animated background needs portrait orientation and a gifPath ending in .gif; because the
     * result is cached, isPortrait() is consulted only once.
     */
    @Override
    public boolean isDynamicEnabled() {
        if (isAnimatedBackground == null) {
            isAnimatedBackground = isPortrait() && gifPath != null && gifPath.endsWith(".gif");
        }
        return isAnimatedBackground;
    }

    /**
     * The GIF drawable is built lazily and reused. If opening it throws, the field stays null, so
     * the next call tries again, and returning null lets the background lookup fall back to the
     * static drawable.
     */
    @Override
    public Drawable getDrawable() {
        Drawable drawable = null;
        if (isDynamicEnabled()) {
            if (gifDrawable == null) {
                try {
                    gifDrawable = new FitBitmapDrawable(gifPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    gifDrawable = null;
                }
            }
            drawable = gifDrawable;
        }
        return drawable;
    }

    /**
     * Always the controller created in the constructor, the same one that load prepares and unload
     * releases.
     */
    @Override
    public PauseController getController() {
        return effectController;
    }
}
