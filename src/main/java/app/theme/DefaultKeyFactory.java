/*
 * Key factory for keys that need no special type; it builds a plain Key from exactly the arguments
 * it receives.
 */
package app.theme;

import android.content.res.TypedArray;

import com.android.inputmethod.keyboard.Key;

public class DefaultKeyFactory implements KeyFactory {
    @Override
    public Key createKey(String label, TypedArray keyAttrs, KeyStyle keyStyle, KeyboardParams params, KeyboardRow row) {
        return new Key(label, keyAttrs, keyStyle, params, row);
    }
}
