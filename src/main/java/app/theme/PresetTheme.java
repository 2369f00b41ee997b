/*
 * Provides the built-in themes from the host app's own package: "indigo", "sakura", "white" and
 * "black" each set a flag. Sakura and indigo build key and preview backgrounds in code, from color
 * state lists and colors through ButtonDrawables. Black builds only its preview background this
 * way. Anything not built here falls back to the config-driven ApkTheme loading, and no custom
 * typeface is supplied.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;

public class PresetTheme extends ApkTheme {
    private boolean sakura;
    private boolean indigo;
    private boolean white;
    private boolean black;

    public PresetTheme(Context context, String name) {
        // Passing the host's own package name makes ApkTheme reuse the host Context as the skin
        // Context.
        super(context, context.getPackageName(), name);

        // Any other name leaves all four flags false, so the theme behaves as a plain ApkTheme.
        if (name.equals("indigo")) {
            indigo = true;
        } else if (name.equals("sakura")) {
            sakura = true;
        } else if (name.equals("white")) {
            white = true;
        } else if (name.equals("black")) {
            black = true;
        }
    }

    //读取名称为name的configuration条目，isMain为true时使用并写入缓存
    protected @Override
    ResourceHolder<Drawable> loadDrawableEntry(String category, String name, boolean isMain) {
        ResourceHolder<Drawable> holder = null;

        // The flags come from a single name, so at most one branch produces a holder; a null
        // result defers to ApkTheme.
        if (sakura || indigo) {
            holder = getSpecialDrawableModel(category, name, isMain);
        }

        // 黑色主题的按键预览背景
        if(black){
            holder = getPreviewDrawableModel(category, name, isMain);
        }
        if (holder == null) {
            holder = super.loadDrawableEntry(category, name, isMain);
        }

        return holder;
    }

    private ResourceHolder<Drawable> getPreviewDrawableModel(String category, String name, boolean isMain) {
        ResourceHolder<Drawable> holder = null;

        ThemeConfigParser.ThemeItem item = findConfigItem(category, name);
        if (item == null) {
            if (TestConfig.testMode) {
                Log.e("ApkTheme", "Cannot find the configuration:" + category + name);
            }
            return holder;
        }

        if ("keyboard".equals(category)) {
            switch (name) {
                case "preview_background":
                    //按键预览的背景颜色
                    int id_1 = context.getResources().getIdentifier(item.value, "color", getPackageName());
                    if (id_1 != 0) {
                        holder = new ResourceHolder<Drawable>(ButtonDrawables.createPreviewBackground(context, id_1, context.getResources()));
                    }
                    break;
            }
        }
        return holder;
    }

    private ResourceHolder<Drawable> getSpecialDrawableModel(String category, String name, boolean isMain) {
        ResourceHolder<Drawable> holder = null;

        ThemeConfigParser.ThemeItem item = findConfigItem(category, name);
        if (item == null) {
            if (TestConfig.testMode) {
                Log.e("ApkTheme", "Cannot find the configuration:" + category + name);
            }
            return holder;
        }

        // Only main lookups read the shared drawable cache, matching ApkTheme's rule.
        if (isMain) {

            holder = drawableCache.get(category + name);
            if (holder != null) {
                return holder;
            }
        }

        if ("keyboard".equals(category)) {
            switch (name) {
                case "key_background":
                case "shift_key_background":
                case "delete_key_background":
                case "symbol_key_background":
                case "function_key_background":
                case "emoji_key_background":
                    // The color state list of the same entry decides the colors: most keys get a
                    // circle selector, the space bar a selector drawable, and enter a fill
                    // selector.
                    ColorStateList list = getColorStateList(category, name);
                    if (list != null) {
                        holder = new ResourceHolder<Drawable>(ButtonDrawables.createCircleSelector(list));
                    }
                    break;
                case "space_bar_key_background":
                    ColorStateList list2 = getColorStateList(category, name);
                    if (list2 != null) {
                        holder = new ResourceHolder<Drawable>(ButtonDrawables.createSelectorDrawable(list2));
                    }
                    break;
                case "enter_key_background":
                    ColorStateList list3 = getColorStateList(category, name);
                    if (list3 != null) {
                        holder = new ResourceHolder<Drawable>(ButtonDrawables.createFillSelector(list3));
                    }
                    break;
                case "preview_background":
                    //按键预览的背景颜色
                    int id_1 = context.getResources().getIdentifier(item.value, "color", getPackageName());
                    if (id_1 != 0) {
                        holder = new ResourceHolder<Drawable>(ButtonDrawables.createPreviewBackground(context, id_1, context.getResources()));
                    }
                    break;
            }
        }
        // Results are cached under the same rule as ApkTheme: main lookups only, never
        // StateListDrawables, never noCache items.
        if (holder != null) {
            if (isMain && !(holder.value instanceof StateListDrawable) && !item.noCache)
                drawableCache.put(category + name, holder);
        }
        return holder;
    }

    @Override
    public Typeface getTypeface() {
        // Built-in themes have no custom font, so callers receive null.
        return null;
    }

    public boolean isWhite() {
        return white;
    }

    public boolean isBlack() {
        return black;
    }
}
