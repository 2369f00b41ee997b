package app.theme;

import android.graphics.Color;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.ProximityInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A loaded keyboard: its keys and rows with their geometry (pixels), built by KeyboardBuilder for
 * one keyboard id.
 */
public class KeyboardLayout {
    public final KeyboardState keyboardId;
    public final LayoutInfo layoutInfo;
    public final int horizontalGap;
    public final int verticalGap;
    /** Total height, paddings included; the bottom row's backgrounds reach down to it. */
    public final int keyboardHeight;
    public final int height;
    public final int width;
    /** Keys starting at or left of this x sit at the keyboard's left edge. */
    public final int leftBoundary;
    public final List<KeyboardRow> rows;
    private final List<Key> keys;
    private final int mostCommonKeyWidth;
    private ProximityInfo proximityInfo;
    private SkinTheme appliedTheme;

    /** What kind of layout the XML describes (kbdLayoutType); 5 keeps its own pinyin column. */
    public static class LayoutInfo {
        public final int type;

        public LayoutInfo(int type) {
            this.type = type;
        }
    }

    public KeyboardLayout(KeyboardParams params) {
        keyboardId = params.id;
        layoutInfo = new LayoutInfo(params.layoutType);
        horizontalGap = params.horizontalGap;
        verticalGap = params.verticalGap;
        keyboardHeight = params.height;
        height = params.height;
        width = params.width;
        leftBoundary = params.leftPadding;
        rows = Collections.unmodifiableList(new ArrayList<>(params.rows));
        keys = Collections.unmodifiableList(new ArrayList<>(params.keys));
        mostCommonKeyWidth = params.defaultKeyWidth;
    }

    /** All keys, row by row. */
    public List<Key> getKeys() {
        return keys;
    }

    public boolean isBottomRow(int rowIndex) {
        return rowIndex == rows.size() - 1;
    }

    /** The first key with the code, or null. */
    public Key getKey(int code) {
        for (Key key : keys) {
            if (key.getCode() == code) {
                return key;
            }
        }
        return null;
    }

    /** The keys whose hit box is within one common key width of the point. */
    public List<Key> getNearestKeys(int x, int y) {
        final int threshold = mostCommonKeyWidth * mostCommonKeyWidth;
        List<Key> result = new ArrayList<>();
        for (Key key : keys) {
            if (key.isOnKey(x, y) || key.squaredDistanceToEdge(x, y) <= threshold) {
                result.add(key);
            }
        }
        return result;
    }

    /**
     * The centres of the keys that type the given code points, as x,y pairs; -1,-1 where no key
     * types the code point.
     */
    public int[] getCoordinates(int[] codePoints) {
        int[] coordinates = new int[codePoints.length * 2];
        for (int i = 0; i < codePoints.length; i++) {
            Key key = getKey(codePoints[i]);
            coordinates[i * 2] = key != null ? key.getX() + key.getWidth() / 2 : -1;
            coordinates[i * 2 + 1] = key != null ? key.getY() + key.getHeight() / 2 : -1;
        }
        return coordinates;
    }

    public ProximityInfo getProximityInfo() {
        if (proximityInfo == null) {
            proximityInfo = new ProximityInfo(width, height, keys);
        }
        return proximityInfo;
    }

    public void applyTheme(SkinTheme theme, KeyDrawParams params) {
        applyTheme(theme, params, false);
    }

    /**
     * Takes the key text colours and typeface from the theme into the draw params, and lets each key
     * take the theme; the keys are updated again for the same theme only when forced.
     */
    public void applyTheme(SkinTheme theme, KeyDrawParams params, boolean force) {
        if (theme == null) {
            return;
        }
        int keyColor = theme.getIntFromConfig("keyboard", "key_color");
        int pressedKeyColor = theme.getIntFromConfig("keyboard", "pressed_key_color");
        if (keyColor != 0 || pressedKeyColor != 0) {
            params.setTextColors(keyColor, pressedKeyColor != 0 ? pressedKeyColor : keyColor);
            params.hintColor = theme.getIntFromConfig("keyboard", "hint_key_color");
            if (params.hintColor == 0) {
                params.hintColor = Color.GRAY;
            }
        }
        if (theme.getTypeface() != null) {
            params.typeface = theme.getTypeface();
        }
        if (force || appliedTheme != theme) {
            appliedTheme = theme;
            for (Key key : keys) {
                key.update(this, null, null, null, null, null, null, null, null, null, null);
            }
        }
    }
}
