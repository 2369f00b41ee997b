/*
 * Hands out PorterDuff colour filters for a colour: SRC_IN for colours with alpha below 255 and
 * SRC_ATOP for opaque ones. Up to 20 filters are kept in a shared LRU cache keyed by colour.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.LruCache;

public class ColorFilterCache {
    public static LruCache<Integer, ColorFilter> cache = new LruCache<Integer, ColorFilter>(20);

    public static ColorFilter getColorFilter(int color) {
        ColorFilter colorFilter = cache.get(color);
        if (colorFilter == null) {

            if(isTransparent(color)){
                colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            }else{
                colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            cache.put(color, colorFilter);
        }
        return colorFilter;
    }

    /**
     * With no ColorStateList, a translucent colour gets a fresh, uncached SRC_ATOP filter; every
     * other case stores the same mode the one-argument overload would, so both overloads can share
     * the cache.
     */
    public static ColorFilter getColorFilter(int color, ColorStateList colors) {
        if (colors == null && isTransparent(color)) {
            return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        ColorFilter colorFilter = cache.get(color);
        if (colorFilter == null) {

            if (colors != null && isTransparent(color)) {
                colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            cache.put(color, colorFilter);
        }
        return colorFilter;
    }

    private static boolean isTransparent(int color){
        // The arithmetic shift keeps the sign, so only an alpha byte of 0xFF gives -1: 0xFF000000
        // >> 24 is -1 (opaque), while 0x80FF0000 >> 24 is -128 (translucent).
        return (color >> 24) != -1;
    }
}
