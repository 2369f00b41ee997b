/*
 * Paints the backdrop of the keyboard area from the current theme. When the keyboard is shown and
 * the theme's keyboard background type is 1, the container stays transparent. Otherwise the
 * convenient section decides: type 1 loads a drawable that onDraw paints from a cached bitmap
 * while the keyboard is hidden, and any other type sets a plain color. Both setKeyboardShown and
 * onThemeChanged2 re-run that choice. The cache is cleared on every size change and every drawable
 * reload.
 */
package com.baidu.simeji.inputview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.theme.SkinTheme;
import app.theme.ThemeManager;

public class KeyboardContainer extends FrameLayout implements ThemeManager.ThemeListener {
    /**
     * Writing this field directly changes only what the next onDraw does; it does not re-apply the
     * background the way setKeyboardShown does.
     */
    public boolean isKeyboardShown = true;

    private SkinTheme theme;
    private Bitmap cachedBackground;
    private Drawable background;
    private final Paint backgroundPaint = new Paint();

    public KeyboardContainer(Context context) {
        super(context);
    }

    public KeyboardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KeyboardContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onThemeChanged2(SkinTheme theme) {
        this.theme = theme;
        // Re-runs the background choice for the new theme, keeping the current shown state.
        setKeyboardShown(isKeyboardShown);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawable background is painted beneath the children only while the keyboard is
        // hidden and the convenient background type is 1.
        if (!isKeyboardShown && theme.getInt("convenient", "convenient_background_type") == 1) {
            drawCachedBackground(canvas);
        }
        super.onDraw(canvas);
    }

    private void drawCachedBackground(Canvas canvas) {
        // Rendered once at the current size and reused until applyBackground or a size change
        // clears it.
        if (cachedBackground == null) {
            cachedBackground = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            // When there is no drawable, the blank bitmap is dropped, so the next draw tries again
            // instead of reusing an empty cache.
            if (drawBackgroundToCanvas(new Canvas(cachedBackground))) {
            } else {
                cachedBackground = null;
            }
        }

        if (cachedBackground != null) {
            canvas.drawBitmap(cachedBackground, 0, 0, backgroundPaint);
        }
    }

    private boolean drawBackgroundToCanvas(Canvas canvas) {
        if (background != null) {
            int cw = getWidth();
            int ch = getHeight();
            // The drawable is stretched to the exact view size, with no aspect-ratio correction.
            background.setBounds(0, 0, cw, ch);
            canvas.save();
            background.draw(canvas);
            canvas.restore();
            return true;
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A bitmap made for the old size would no longer fit, so it is rebuilt on the next draw.
        cachedBackground = null;
    }

    public void setKeyboardShown(boolean b) {
        isKeyboardShown = b;
        if (theme != null) {
            if (isKeyboardShown && theme.getInt("keyboard", "background_type") == 1) {
                setBackgroundColor(Color.TRANSPARENT);
            } else {
                applyBackground();
            }
        }
    }

    private void applyBackground() {
        if (theme.getInt("convenient", "convenient_background_type") == 1) {
            background = theme.getDrawable("convenient", "background");
            cachedBackground = null;
            // A FrameLayout skips onDraw by default. Clearing the flag lets the cached bitmap be
            // painted, and invalidate plus requestLayout force a redraw with the new drawable.
            setWillNotDraw(false);
            invalidate();
            requestLayout();
        } else {
            // Plain colors go through the standard view background, so no cache or onDraw work is
            // involved.
            setBackgroundColor(theme.getIntFromConfig("convenient", "background"));
        }
    }
}
