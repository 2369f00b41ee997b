package app.theme;

import com.android.inputmethod.keyboard.Key;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The keyboard being built by KeyboardBuilder: its size, paddings, gaps and default key size (in
 * pixels, resolved from the XML against the keyboard id's size), and the rows and keys parsed so far.
 */
public class KeyboardParams {
    public KeyboardState id;
    public int width;
    public int height;
    public int topPadding;
    public int bottomPadding;
    public int leftPadding;
    public int baseWidth;
    public int baseHeight;
    public int horizontalGap;
    public int verticalGap;
    public int defaultKeyWidth;
    public int defaultRowHeight;
    public int layoutType;
    /** Letters are upper-cased while parsing (the shifted alphabet keyboards). */
    public boolean shifted;
    public Locale locale = Locale.getDefault();
    public final List<KeyboardRow> rows = new ArrayList<>();
    public final List<Key> keys = new ArrayList<>();

    public KeyboardParams() {
    }
}
