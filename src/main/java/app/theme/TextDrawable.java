/*
 * Drawable that renders a string and takes its size from the string's measured pixel bounds.
 * setText measures the text at the current text size and makes those bounds the drawable's own.
 * When the bounds are later set to another size, the text size is rescaled so the text fits inside
 * them, and the text is measured again.
 */
package app.theme;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {
    private String text;
    private Paint paint = new Paint();
    private Rect textBounds;

    public TextDrawable() {
        paint.setTextSize(36);
        textBounds = new Rect();
    }

    private void measureText(String text) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return textBounds.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return textBounds.height();
    }

    @Override
    public void draw(Canvas canvas) {
        if (text != null) {
            // Offsetting by the negated bounds origin puts the text's top-left pixel at the
            // drawable origin; since the top is negative above the baseline, the baseline lands
            // below zero.
            canvas.drawText(text, -textBounds.left, -textBounds.top, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        int alpha = paint.getAlpha();
        if (alpha == 0) {
            return PixelFormat.TRANSPARENT;
        }
        if (alpha == 0xff) {
            return PixelFormat.OPAQUE;
        }
        return PixelFormat.TRANSLUCENT;
    }

    public void setText(String text) {
        this.text = text;
        measureText(text);
        // Sets the rect directly rather than through setBounds, so onBoundsChange does not run and
        // nothing is rescaled here.
        getBounds().set(textBounds);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (text != null && !textBounds.equals(bounds)) {
            float textSize = paint.getTextSize();
            int textWidth = textBounds.width();
            int textHeight = textBounds.height();
            int rectWidth = bounds.width();
            int rectHeight = bounds.height();
            float scale;
            // The scale fits the tighter axis: text 72x36 in a 36x36 rect gives 72*36 > 36*36, so
            // the scale is 0.5 and text size 36 becomes 18.
            if (textWidth * rectHeight > rectWidth * textHeight) {
                scale = (float) rectWidth / textWidth;
            } else {
                scale = (float) rectHeight / textHeight;
            }
            paint.setTextSize(scale * textSize);
            measureText(text);
        }
    }
}
