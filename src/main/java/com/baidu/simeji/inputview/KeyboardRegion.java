/*
 * Sizes the keyboard body to a fixed height and paints the theme's keyboard background behind the
 * keys, with an optional one-time shimmer sweep over them. When a theme arrives, a
 * FitBitmapDrawable is installed as the view background. Any other drawable is scaled to cover the
 * view and cached in a bitmap, and a background type other than 1 turns custom drawing off.
 * requestShimmerOnNextDraw sets a static flag that the next dispatchDraw consumes by posting
 * playShimmer. playShimmer creates a ShimmerView, starts it, and discards it when the animation
 * ends.
 */
package com.baidu.simeji.inputview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import app.theme.FitBitmapDrawable;
import app.theme.InputViewController;
import app.theme.KeyboardHeightHelper;
import app.theme.KeyboardLog;
import app.theme.MultiProcessPrefs;
import app.theme.ShimmerDrawer;
import app.theme.ShimmerView;
import app.theme.Shimmerable;
import app.theme.SkinTheme;
import app.theme.ThemeManager;

public class KeyboardRegion extends RelativeLayout implements Shimmerable, ThemeManager.ThemeListener {

    private int backgroundType = 0;
    private Drawable background;
    private Bitmap cachedBitmap;
    private final Paint paint = new Paint();
    /**
     * These hold the drawable's intrinsic size, captured when the theme is applied. They are the
     * source size for the cover scaling in drawBackgroundToCanvas.
     */
    private int backgroundWidth;
    private int backgroundHeight;
    /**
     * This matrix is reused on every cache rebuild, so drawing does not allocate a new one.
     */
    Matrix drawMatrix = new Matrix();

    /**
     * Mirrors the last value passed through setWillNotDraw. playShimmer changes the real view flag
     * through super without touching this copy, so the copy still tells whether the theme wants
     * custom drawing.
     */
    private boolean willNotDraw = true;

    private ShimmerView<KeyboardRegion> shimmerHelper;

    public KeyboardRegion(Context context) {
        super(context);
    }

    public KeyboardRegion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardRegion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KeyboardRegion(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        KeyboardLog.logDebugTagged("KeyboardRegion", "onAttachedToWindow()");
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        KeyboardLog.logDebugTagged("KeyboardRegion", "onDetachedFromWindow()");
        ThemeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A FitBitmapDrawable is already drawn by the framework as the view background, so only
        // other drawables go through the cache.
        if (!willNotDraw && !(background instanceof FitBitmapDrawable)) {
            drawCachedBackground(canvas);
        }
        super.dispatchDraw(canvas);
        // The shimmer is drawn after the children, so it sweeps over the keys.
        if (shimmerHelper != null) {
            shimmerHelper.draw(canvas);
        }
        // The flag is cleared before posting, so each request starts at most one playShimmer.
        // Posting runs it after this draw pass instead of inside it.
        if (shimmerRequested) {
            shimmerRequested = false;
            post(new Runnable() {
                @Override
                public void run() {
                    playShimmer();
                }
            });
        }
    }

    private void drawCachedBackground(Canvas canvas) {
        if (cachedBitmap == null) {
            cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            // A blank bitmap is discarded when there is nothing to draw, so a later draw retries.
            if (drawBackgroundToCanvas(new Canvas(cachedBitmap))) {
            } else {
                cachedBitmap = null;
            }
        }

        if (cachedBitmap != null) {
            canvas.drawBitmap(cachedBitmap, 0, 0, paint);
        }
    }

    private boolean drawBackgroundToCanvas(Canvas canvas) {
        if (background != null) {
            int iw = backgroundWidth;
            int ih = backgroundHeight;
            int cw = getWidth();
            int ch = getHeight();
            background.setBounds(0, 0, iw, ih);
            // scale to cover the view and center the overflowing axis
            float scale, dx, dy;
            // This compares aspect ratios without division: iw/ih > cw/ch means the image is
            // relatively wider than the view. In that case it is scaled to the view height and
            // centered horizontally. For example, a 1000x500 image in a 720x400 view gives 400000
            // > 360000, scale 0.8, scaled width 800, and dx = (720 - 800) / 2 = -40. Otherwise it
            // is scaled to the width and centered vertically.
            if (iw * ch > cw * ih) {
                scale = ch / (float) ih;
                dx = (cw - scale * iw) * 0.5f;
                dy = 0;
            } else {
                scale = cw / (float) iw;
                dx = 0;
                dy = (ch - scale * ih) * 0.5f;
            }
            drawMatrix.reset();
            drawMatrix.setScale(scale, scale);
            // The translation is applied after the scale, so the offsets are in view pixels,
            // rounded to whole pixels.
            drawMatrix.postTranslate(Math.round(dx), Math.round(dy));

            canvas.save();
            // setMatrix replaces the canvas matrix instead of combining with it. The fresh bitmap
            // canvas starts with the identity matrix, so the drawable ends up exactly where
            // drawMatrix puts it.
            canvas.setMatrix(drawMatrix);
            background.draw(canvas);
            canvas.restore();
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cached bitmap matches the old size, so it is rebuilt on the next draw.
        cachedBitmap = null;
        if (shimmerHelper != null) {
            shimmerHelper.start();
        }
    }

    @Override
    public void onThemeChanged2(SkinTheme theme) {
        KeyboardLog.logDebugTagged("KeyboardRegion", "onThemeChanged(), theme=" + theme);
        if (theme != null) {
            // A FitBitmapDrawable from the previous theme was installed as the view background, so
            // it is removed before the new theme is read.
            if (background instanceof FitBitmapDrawable) {
                setBackgroundDrawable(null);
            }
            backgroundType = theme.getInt("keyboard", "background_type");
            if (backgroundType == 1) {
                background = theme.getDrawable("keyboard", "background");
                cachedBitmap = null;
                // A null drawable keeps the previous intrinsic size. Later cache attempts return
                // false, so nothing is painted.
                if (background != null) {
                    backgroundWidth = background.getIntrinsicWidth();
                    backgroundHeight = background.getIntrinsicHeight();
                }
                if (background instanceof FitBitmapDrawable) {
                    setBackgroundDrawable(background);
                }
                // Custom drawing is turned on for type 1 even with a FitBitmapDrawable;
                // dispatchDraw skips the cache in that case.
                setWillNotDraw(false);
            } else {
                background = null;
                cachedBitmap = null;
                backgroundWidth = 0;
                backgroundHeight = 0;
                setWillNotDraw(true);
            }
            refreshView();
        }
    }

    @Override
    public void setWillNotDraw(boolean willNotDraw) {
        super.setWillNotDraw(willNotDraw);
        // The flag is recorded on every call, so dispatchDraw and the shimmer end callback can
        // read the theme's choice.
        this.willNotDraw = willNotDraw;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to the body height plus the top padding, and the parent's height
        // spec is ignored. The body is taller when the number row preference is on. The width spec
        // is passed through unchanged.
        boolean showNumberRow = MultiProcessPrefs.getBoolean(getContext(), "key_number_row_enabled", false);
        int desiredHeight = KeyboardHeightHelper.getBodyHeightFor(getContext(), showNumberRow) + KeyboardHeightHelper.getTopPadding(getContext());
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void refreshView() {
        invalidate();
        requestLayout();
    }

    public float getGradientX() {
        // The helper exists only from playShimmer until its animation ends. Outside that window,
        // the getters return 0 and the setters do nothing.
        return shimmerHelper != null ? shimmerHelper.getOffset() : 0;
    }

    public void setGradientX(float value) {
        if (shimmerHelper != null) {
            shimmerHelper.setOffset(value);
        }
    }

    @Override
    public void setShimmering(boolean shimmering) {
        if (shimmerHelper != null) {
            shimmerHelper.setShimmering(shimmering);
        }
    }

    @Override
    public boolean isRunning() {
        return shimmerHelper != null && shimmerHelper.isRunning();
    }

    @Override
    public void setAnimationSetupCallback(ShimmerDrawer.SetupCallback callback) {
        if (shimmerHelper != null) {
            shimmerHelper.setAnimationSetupCallback(callback);
        }
    }

    public int getPrimaryColor() {
        return shimmerHelper != null ? shimmerHelper.getStartColor() : 0;
    }

    public void setPrimaryColor(int value) {
        if (shimmerHelper != null) {
            shimmerHelper.setStartColor(value);
        }
    }

    public int getReflectionColor() {
        return shimmerHelper != null ? shimmerHelper.getEndColor() : 0;
    }

    public void setReflectionColor(int value) {
        if (shimmerHelper != null) {
            shimmerHelper.setEndColor(value);
        }
    }

    /**
     * The flag is static, so a request made while no region exists is kept and picked up by the
     * first dispatchDraw of any instance.
     */
    private static boolean shimmerRequested;

    private void playShimmer() {
        if (shimmerHelper == null) {
            shimmerHelper = new ShimmerView<KeyboardRegion>(this, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // When the sweep ends, the helper is stopped and dropped. If the theme had
                    // custom drawing off, the real flag is set back so the view stops drawing
                    // again.
                    shimmerHelper.stop();
                    shimmerHelper = null;
                    if (willNotDraw) {
                        // bypass our override so the stored flag stays unchanged
                        KeyboardRegion.super.setWillNotDraw(true);
                    }
                    KeyboardLog.logDebugTagged("KeyboardRegion", "playShimmer Done, Release");
                }
            });
        }

        // bypass our override so the stored flag stays unchanged
        super.setWillNotDraw(false);

        // View drawing was enabled just above, so dispatchDraw runs for the sweep even when the
        // theme background needs no drawing.
        if (shimmerHelper != null) {
            shimmerHelper.startShimmer(750, 0, 0xffffff, 0x78ffffff, 100);
            KeyboardLog.logDebugTagged("KeyboardRegion", "playShimmer");
        }
    }

    public static void requestShimmerOnNextDraw() {
        // On versions before Lollipop, the request is ignored and no flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            KeyboardRegion view = InputViewController.getInstance().getKeyboardRegion();
            if (view != null) {
                shimmerRequested = true;
                // postInvalidate may be called from any thread, and it leads to the dispatchDraw
                // that consumes the flag. Without a region, the flag waits for the next region's
                // draw.
                view.postInvalidate();
            } else {
                shimmerRequested = true;
            }
        }
    }
}
