/*
 * Creates a Key for a row from its label, attributes, style and parameters; DEFAULT builds a plain
 * Key.
 */
package app.theme;

import android.content.res.TypedArray;

import com.android.inputmethod.keyboard.Key;

public interface KeyFactory {
    Key createKey(String label, TypedArray keyAttrs, KeyStyle keyStyle, KeyboardParams params, KeyboardRow row);

    KeyFactory DEFAULT = new DefaultKeyFactory();
}
