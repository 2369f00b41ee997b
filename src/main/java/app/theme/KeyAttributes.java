/*
 * Reads key text sizes and colours from a style's TypedArray once, in the constructor, into final
 * fields. The static create method is the only way to build one.
 */
package app.theme;

import android.content.res.TypedArray;
import android.graphics.Color;

import com.keyboard.lezhuan.R;

/**
 * Key text sizes and colours read from a view's Keyboard_Key attributes (its style).
 */
public class KeyAttributes {
    public final int letterSize;
    public final int labelSize;
    public final int hintLabelSize;
    public final int textColor;
    public final int hintLabelColor;

    private KeyAttributes(TypedArray a) {
        // Each default applies when the style leaves its attribute unset; the sizes are pixels,
        // for example 48 for letters.
        letterSize = a.getDimensionPixelSize(R.styleable.Keyboard_Key_kbdKeyLetterSize, 48);
        labelSize = a.getDimensionPixelSize(R.styleable.Keyboard_Key_kbdKeyLabelSize, 32);
        hintLabelSize = a.getDimensionPixelSize(R.styleable.Keyboard_Key_kbdKeyHintLabelSize, 24);
        textColor = a.getColor(R.styleable.Keyboard_Key_kbdKeyTextColor, Color.BLACK);
        hintLabelColor = a.getColor(R.styleable.Keyboard_Key_kbdKeyHintLabelColor, Color.GRAY);
    }

    public static KeyAttributes create(TypedArray a) {
        return new KeyAttributes(a);
    }
}
