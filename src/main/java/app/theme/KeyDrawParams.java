package app.theme;

import android.content.res.ColorStateList;
import android.graphics.Typeface;

/**
 * How a keyboard view draws key texts: sizes from the view's style, colours and typeface from the
 * theme, and the alpha of the current drawing.
 */
public class KeyDrawParams {
    public int alpha = 255;
    public int letterSize;
    public int labelSize;
    public int hintSize;
    public ColorStateList textColor;
    public int hintColor;
    public Typeface typeface = Typeface.DEFAULT;

    public KeyDrawParams(KeyAttributes attributes) {
        letterSize = attributes.letterSize;
        labelSize = attributes.labelSize;
        hintSize = attributes.hintLabelSize;
        textColor = ColorStateList.valueOf(attributes.textColor);
        hintColor = attributes.hintLabelColor;
    }

    public void setTextColors(int color, int pressedColor) {
        textColor = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressedColor, color});
    }
}
