package app.theme;

import android.content.res.TypedArray;

/**
 * A named set of key attributes from a keyboard XML's &lt;key-style&gt; element; a key names it with
 * kbdKeyStyle and takes from it every attribute that the key itself does not set.
 */
public class KeyStyle {
    public static final KeyStyle EMPTY = new KeyStyle(null);

    private final TypedArray styleAttrs;

    public KeyStyle(TypedArray styleAttrs) {
        this.styleAttrs = styleAttrs;
    }

    private TypedArray source(TypedArray keyAttrs, int index) {
        if (keyAttrs.hasValue(index)) {
            return keyAttrs;
        }
        if (styleAttrs != null && styleAttrs.hasValue(index)) {
            return styleAttrs;
        }
        return null;
    }

    public String getString(TypedArray keyAttrs, int index) {
        TypedArray a = source(keyAttrs, index);
        return a == null ? null : a.getString(index);
    }

    public int getInt(TypedArray keyAttrs, int index, int defValue) {
        TypedArray a = source(keyAttrs, index);
        return a == null ? defValue : a.getInt(index, defValue);
    }

    public boolean getBoolean(TypedArray keyAttrs, int index, boolean defValue) {
        TypedArray a = source(keyAttrs, index);
        return a == null ? defValue : a.getBoolean(index, defValue);
    }
}
