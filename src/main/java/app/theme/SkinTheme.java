/*
 * Contract for a skin theme: a load/unload lifecycle, checks for validity, readiness and loaded
 * state, and lookups of strings, ints, colour lists and drawables by module name plus key,
 * together with the theme's typeface.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Skin Theme
 * <p>
 * Looks up theme resources by module and key.
 */
public interface SkinTheme {
    void load();

    void unload();

    String getPath();

    void setCallback(DrawingPreviewController callback);

    boolean isValid();

    boolean isLoaded();

    String getName();

    String getString(String module, String key);

    ColorStateList getColorStateList(String module, String key);

    Typeface getTypeface();

    boolean isReady();

    Drawable getDrawable(String module, String key);

    public int getInt(String module, String key);

    public int getIntFromConfig(String module, String key);

}
