package app.theme;

import android.content.res.TypedArray;

import com.keyboard.lezhuan.R;

/**
 * A row while its keys are parsed: its top, height and default key width, and the x where the
 * next key starts.
 */
public class KeyboardRow {
    private final KeyboardParams params;
    private final int index;
    private final int y;
    private final int rowHeight;
    private final int defaultKeyWidth;
    private int xPos;

    public KeyboardRow(KeyboardParams params, int index, int y, int rowHeight, int defaultKeyWidth) {
        this.params = params;
        this.index = index;
        this.y = y;
        this.rowHeight = rowHeight;
        this.defaultKeyWidth = defaultKeyWidth;
        this.xPos = params.leftPadding;
    }

    public int getIndex() {
        return index;
    }

    public int getY() {
        return y;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public int getXPos() {
        return xPos;
    }

    /** The key's kbdKeyWidth (a fraction of the keyboard width), or the row's default. */
    public int getKeyWidth(TypedArray keyAttrs) {
        return (int) keyAttrs.getFraction(R.styleable.Keyboard_Key_kbdKeyWidth, params.baseWidth, params.baseWidth,
                defaultKeyWidth);
    }

    /** Moves the row on past a key of the given width. */
    public void advance(int width) {
        xPos += width;
    }

    /** Moves the row on past an empty space of the given width. */
    public void skip(int width) {
        xPos += width;
    }
}
