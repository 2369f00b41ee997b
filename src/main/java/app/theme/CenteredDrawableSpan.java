/*
 * Draws an inline drawable scaled to 1.2 times the text size in height, keeping its aspect ratio,
 * and pads its advance by 10 percent; draw then places it against the line bottom.
 */
package app.theme;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class CenteredDrawableSpan extends DynamicDrawableSpan {

    private Drawable drawable;

    public CenteredDrawableSpan(Drawable d) {
        this.drawable = d;
    }

    /**
     * With text size 40 the height is 48. A 100 by 50 drawable gets bounds 96 by 48, super.getSize
     * reads those bounds and gives 96, and the 1.1 factor turns that into 105.
     */
    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        float ratio = 1.2f;
        float height = paint.getTextSize() * ratio;
        Drawable d = getDrawable();
        if (d != null) {
            float newWidth = d.getIntrinsicWidth() * height / d.getIntrinsicHeight();
            d.setBounds(0, 0, (int) newWidth, (int) height);
        }
        float ratioContainDistance = 1.1f;
        return (int) (super.getSize(paint, text, start, end, fm) * ratioContainDistance);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // Bottom-aligns the drawable with the line, and raises it by half the font's bottom metric
        // when the baseline y is above bottom. For example, bottom 100, bounds bottom 48 and
        // metric bottom 10 give a translation of 47.
        float transY = bottom - b.getBounds().bottom;
        if (y != bottom) {
            transY -= paint.getFontMetricsInt().bottom / 2;
        }
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }
}
