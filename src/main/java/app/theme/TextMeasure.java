package app.theme;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Text measuring helpers for labels drawn on a canvas.
 */
public class TextMeasure {
    /** The height of a capital M in the paint's current size and typeface. */
    public static float getHeightOfM(Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds("M", 0, 1, bounds);
        return bounds.height();
    }
}
