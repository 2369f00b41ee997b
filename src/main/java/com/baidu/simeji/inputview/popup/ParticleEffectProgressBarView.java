/*
 * Draws a rounded horizontal progress bar with a gradient fill, a highlight bitmap that sweeps
 * along the filled part, and bursts of dots that fly out from the fill's leading edge. setProgress
 * clamps the value, recomputes the fill rectangle and gradient shader, notifies the listener and
 * starts a ParticleAnimator holding 10 to 19 SpreadParticle objects. Particles are painted from
 * onDraw: each running animator draws its frame and posts another invalidate, so redraws continue
 * until it ends and is dropped from the list. The highlight sweep is a self-reposting Runnable
 * gated by the running flag, started on size change or when the view becomes visible, and stopped
 * when hidden or detached. The fill rectangle is derived from the background rectangle, which is
 * only set in onSizeChanged.
 */
package com.baidu.simeji.inputview.popup;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.keyboard.lezhuan.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import app.theme.KeyboardLog;

public class ParticleEffectProgressBarView extends View {
    private RectF backgroundRect;
    private Path backgroundPath;
    private float cornerRadius;
    /**
     * Set to 150 in initView; progress is clamped to [0, maxValue], and maxValue is the
     * denominator when sizing the fill.
     */
    private int maxValue;
    private int progressValue;
    private RectF progressRect;
    private Path progressPath;
    private int backgroundColor;
    private int[] gradientColors;
    private int[] gradientColorsShort;
    private LinearGradient progressShader;
    private int[] particleColors;
    private Bitmap lightBitmap;
    private Rect lightRect;
    /**
     * Highlight alpha in 0..255, ramped up and down by lightRunnable as the highlight enters and
     * leaves the fill.
     */
    private int lightAlpha;
    /**
     * Highlight x position relative to progressRect.left; a value of minus its width places it
     * fully off the left end.
     */
    private float lightOffsetX;
    private float lightOffsetY;
    /**
     * Bursts in flight; entries leave the list only in drawParticles once they stop running, and
     * emitParticles refuses new bursts past eight entries.
     */
    private List<ParticleAnimator> animators;
    /**
     * Reused by every onDraw call instead of allocating a Rect per frame.
     */
    private Rect clipRect;
    private ProgressChangeListener progressListener;
    Paint paint;
    /**
     * Dot radius in pixels, 1dp truncated to an int.
     */
    private int particleSize = 0;
    private float density = 0.0f;
    /**
     * Gates lightRunnable so it is posted at most once and stops rescheduling itself after
     * stopLight.
     */
    private boolean running = false;
    Random random;

    /**
     * A single dot with a mutable position and alpha; subclasses move it in update, given the
     * animation fraction, before drawParticle paints it.
     */
    abstract static class Particle {
        public float radius;
        public int x;
        public int y;
        public int color;
        public int alpha;
        /**
         * Area a subclass uses to pick its destination point.
         */
        public Rect bounds;
        public Random random;

        public abstract void update(float f);

        public Particle(int radius, int x, int y, int color, int alpha, Rect bounds) {
            this.radius = radius;
            this.x = x;
            this.y = y;
            this.color = color;
            this.alpha = alpha;
            this.bounds = bounds;
            this.random = new Random();
        }

        public void drawAt(Canvas canvas, Paint paint, float progress) {
            update(progress);
            drawParticle(canvas, paint);
        }

        public void drawParticle(Canvas canvas, Paint paint) {
            paint.setStyle(Paint.Style.FILL);
            // setColor also replaces the paint's alpha with the color's own alpha, so setAlpha has
            // to come after it.
            paint.setColor(this.color);
            paint.setAlpha(this.alpha);
            canvas.drawCircle(this.x, this.y, this.radius, paint);
        }
    }

    /**
     * Moves in a straight line from its start point to a random end point inside bounds, biased to
     * the left, and fades out over the second half of the animation.
     */
    static class SpreadParticle extends Particle {
        private int startX;
        private int startY;
        private int endX;
        private int endY;
        private int distance;
        private float sinAngle;
        private float cosAngle;

        public SpreadParticle(int r, int x, int y, int c, int a, Rect rect) {
            super(r, x, y, c, a, rect);
            this.startX = x;
            this.startY = y;
            // Horizontal offset in [-w/2, w/2) around x, then shifted left by w/4 plus up to w/4
            // more; with bounds 140 wide the net offset lands roughly in -139..34. Bounds built by
            // emitParticles are at least 100 wide, so w/4 stays positive for nextInt.
            this.endX = ((int) (((float) this.bounds.width()) * (this.random.nextFloat() - 0.5f))) + x;
            this.endX -= (this.bounds.width() / 4) + this.random.nextInt(this.bounds.width() / 4);
            // Vertical offset in [-h/2, h/2) around y, with no bias.
            this.endY = ((int) (((float) this.bounds.height()) * (this.random.nextFloat() - 0.5f))) + y;
            this.distance = (int) Math.hypot(this.endX - this.x, this.endY - this.y);
            if (this.distance == 0) {
                // End equals start, so both angle terms come out as 0 and the particle stays put.
                this.distance = 1;
            }
            // Direction stored as sine and cosine so update only has to scale distance by
            // progress.
            this.sinAngle = ((this.endY - this.y) * 1.0f) / this.distance;
            this.cosAngle = ((this.endX - this.x) * 1.0f) / this.distance;
        }

        @Override // com.baidu.simeji.inputview.popup.ParticleEffectProgressBarView.Particle
        public void update(float progress) {
            // With distance 100, cosAngle 0.6 and progress 0.3, x advances 100 * 0.3 * 0.6 = 18 px
            // from startX.
            this.x = (int) (this.startX + this.distance * progress * this.cosAngle);
            this.y = (int) (this.startY + this.distance * progress * this.sinAngle);
            // Fade out during the second half of the animation
            if (progress >= 0.5f) {
                // progress 0.75 gives alpha 127 and 1.0 gives 0; below 0.5 the alpha keeps its
                // initial value of 255.
                this.alpha = (int) ((1.0f - progress) / 0.5f * 255.0f);
            }
        }
    }

    /**
     * Runs a fraction from 0 to 1; its particles are drawn by drawFrame from the host's onDraw,
     * using getAnimatedFraction, which already includes the interpolator.
     */
    static class ParticleAnimator extends ValueAnimator {
        private Paint paint;
        private Particle[] particles;
        /**
         * Weak reference, so the animator holds no strong reference to the view it redraws.
         */
        private WeakReference<View> targetView;

        public ParticleAnimator(View view, Particle[] particles) {
            this.targetView = new WeakReference<>(view);
            this.particles = particles;
            // Flag 1 is ANTI_ALIAS_FLAG; a separate paint keeps particle alpha changes off the
            // view's own paint.
            this.paint = new Paint(1);
            setFloatValues(0.0f, 1.0f);
        }

        /**
         * Draws every particle at the current fraction, then requests another redraw; that request
         * is what keeps frames coming until drawParticles sees the animator is no longer running.
         */
        public void drawFrame(Canvas canvas) {
            float progress = getAnimatedFraction();
            for (Particle particle : this.particles) {
                particle.drawAt(canvas, this.paint, progress);
            }
            View host = this.targetView.get();
            if (host != null) {
                host.postInvalidate();
            }
        }

        @Override // android.animation.ValueAnimator, android.animation.Animator
        public void start() {
            super.start();
            View host = this.targetView.get();
            if (host != null) {
                host.postInvalidate();
            }
        }
    }

    public interface ProgressChangeListener {
        /**
         * Receives the clamped progress and maxValue after each setProgress.
         */
        void onProgressChanged(View view, int progress, int total);
    }

    // Sweeps the light highlight across the progress bar, fading it in and out near the edges
    private Runnable lightRunnable = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            if (ParticleEffectProgressBarView.this.running) {
                // Once the highlight's right edge reaches progressRect.right, it jumps back off
                // the left, turns transparent and waits 3 seconds before the next sweep.
                if (ParticleEffectProgressBarView.this.lightOffsetX + ParticleEffectProgressBarView.this.lightRect.width() >= ParticleEffectProgressBarView.this.progressRect.right) {
                    ParticleEffectProgressBarView.this.lightOffsetX = -ParticleEffectProgressBarView.this.lightRect.width();
                    ParticleEffectProgressBarView.this.lightAlpha = 0;
                    ParticleEffectProgressBarView.this.postDelayed(ParticleEffectProgressBarView.this.lightRunnable, 3000L);
                } else {
                    // Each 10 ms tick moves 20 px, about 2000 px per second.
                    ParticleEffectProgressBarView.this.lightOffsetX += 20.0f;
                    float right = ParticleEffectProgressBarView.this.lightOffsetX + ParticleEffectProgressBarView.this.lightRect.width();
                    // Fades in over the first 100 px (right edge at 50 gives alpha 127) and fades
                    // out within 100 px of the fill end (30 px left gives 76); in between, alpha
                    // keeps its last value.
                    if (right >= 0.0f && right <= 100.0f) {
                        ParticleEffectProgressBarView.this.lightAlpha = (int) ((right / 100.0f) * 255.0f);
                    } else if (ParticleEffectProgressBarView.this.progressRect.right - right < 100.0f) {
                        ParticleEffectProgressBarView.this.lightAlpha = (int) (((ParticleEffectProgressBarView.this.progressRect.right - right) / 100.0f) * 255.0f);
                    }
                    ParticleEffectProgressBarView.this.postDelayed(ParticleEffectProgressBarView.this.lightRunnable, 10L);
                }
                // Only the fill area is redrawn for a highlight step.
                ParticleEffectProgressBarView.this.invalidate((int) ParticleEffectProgressBarView.this.progressRect.left, (int) ParticleEffectProgressBarView.this.progressRect.top, (int) ParticleEffectProgressBarView.this.progressRect.right, (int) ParticleEffectProgressBarView.this.progressRect.bottom);
            }
        }
    };

    public ParticleEffectProgressBarView(Context context) {
        super(context);
        initView();
    }

    public ParticleEffectProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ParticleEffectProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        this.paint = new Paint(1);
        this.backgroundRect = new RectF();
        this.backgroundPath = new Path();
        this.progressRect = new RectF();
        this.progressPath = new Path();
        this.backgroundColor = -4868683;
        this.gradientColors = new int[]{-16279602, -6149438, -1413972, -19679};
        this.gradientColorsShort = new int[]{-16279602, -6149438};
        this.particleColors = new int[]{-16279602, -6149438, -1413972, -19679};
        this.lightRect = new Rect();
        this.lightAlpha = 0;
        this.maxValue = 150;
        this.progressValue = 0;
        this.random = new Random();
        this.animators = new ArrayList<>();
        // "window" is the window service name; if it is unavailable, density falls back to 1.
        WindowManager windowManager = (WindowManager) getContext().getSystemService("window");
        if (windowManager != null) {
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            this.density = dm.density;
        } else {
            this.density = 1.0f;
        }
        // Density 2.75 gives a 2 px radius; a density below 1 gives 0.
        this.particleSize = (int) (1.0f * this.density);
        this.clipRect = new Rect();
    }

    @Override // android.view.View
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout(w, h);
        startLight();
    }

    @Override // android.view.View
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // 0 is View.VISIBLE; any other visibility of this view or an ancestor stops the sweep.
        if (visibility == 0) {
            startLight();
        } else {
            stopLight();
        }
    }

    private void startLight() {
        // Without this check a second copy of the runnable would be posted and the sweep would
        // move twice as fast.
        if (!this.running) {
            this.running = true;
            post(this.lightRunnable);
        }
    }

    private void stopLight() {
        // Clearing the flag also stops a run that is already executing from reposting itself.
        this.running = false;
        removeCallbacks(this.lightRunnable);
    }

    private void updateLayout(int w, int h) {
        // The background goes first because the fill and the highlight are both sized from it.
        updateBackgroundRect(w, h);
        updateProgressRect(this.progressValue, this.maxValue);
        initLightEffect(w, h);
    }

    /**
     * A fill 20 px tall gives a highlight 30 px tall and 84 px wide; offsetY of -5 centers the
     * taller image on the bar (top -5, bottom 25). createScaledBitmap can return its source when
     * the size already matches, so the source is recycled only when a new bitmap came back.
     */
    private void initLightEffect(int w, int h) {
        if (this.lightRect != null) {
            int lightHeight = (int) (this.progressRect.height() * 1.5f);
            int lightWidth = (int) (lightHeight * 2.82f);
            this.lightRect.set(0, 0, lightWidth, lightHeight);
            this.lightOffsetX = -this.lightRect.width();
            this.lightOffsetY = ((-this.progressRect.height()) * 0.5f) / 2.0f;
            this.lightAlpha = 0;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_light);
            this.lightBitmap = Bitmap.createScaledBitmap(bitmap, this.lightRect.width(), this.lightRect.height(), true);
            if (bitmap != this.lightBitmap) {
                bitmap.recycle();
            }
            KeyboardLog.logDebugTagged("ProgressBarView", "mLightEffectDrawableOffsetY = " + this.lightOffsetY);
            KeyboardLog.logDebugTagged("ProgressBarView", "mLightEffectRegion = " + this.lightRect.toShortString());
        }
    }

    public void emitParticles() {
        // Up to eight bursts can be live at once.
        if (this.animators.size() <= 7) {
            // Half the bar height; added to top, it gives the bar's vertical center as the burst
            // origin.
            float centerX = this.progressRect.height() / 2.0f;
            int startX = (int) this.progressRect.right;
            int startY = (int) (centerX + this.progressRect.top);
            Rect r = new Rect();
            // Box reaching view height / 2 + 50 px on each side of the origin; a 40 px tall view
            // gives a 140 by 140 box.
            r.left = (startX - (getHeight() / 2)) - 50;
            r.top = (startY - (getHeight() / 2)) - 50;
            r.right = getHeight() / 2 + startX + 50;
            r.bottom = getHeight() / 2 + startY + 50;
            // 10 to 19 dots per burst.
            int number = this.random.nextInt(10) + 10;
            Particle[] particlesOnce = new Particle[number];
            for (int i = 0; i < number; i++) {
                particlesOnce[i] = new SpreadParticle(this.particleSize, startX, startY, this.particleColors[this.random.nextInt(this.particleColors.length)], 255, r);
            }
            ParticleAnimator animator = new ParticleAnimator(this, particlesOnce);
            animator.setDuration(1200L);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            this.animators.add(animator);
            animator.start();
        }
    }

    @Override // android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override // android.view.View
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The shader is rebuilt by updateGradient on the next layout or progress change.
        if (this.progressShader != null) {
            this.progressShader = null;
        }
        if (this.animators != null && !this.animators.isEmpty()) {
            // Cancelled animators stay in the list until the next draw prunes them.
            for (ParticleAnimator animator : this.animators) {
                if (animator.isRunning()) {
                    animator.cancel();
                }
            }
        }
        stopLight();
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        // The clip is grown 50 px up, down and to the right so dots flying past the bar's edges
        // still show; REPLACE swaps in this rectangle instead of intersecting with the current
        // clip. Dots are drawn before the fill, so the fill covers any dot over it, and the
        // highlight goes on top.
        canvas.save();
        canvas.getClipBounds(this.clipRect);
        this.clipRect.top -= 50;
        this.clipRect.bottom += 50;
        this.clipRect.right += 50;
        canvas.clipRect(this.clipRect, Region.Op.REPLACE);
        drawBackground(canvas, this.paint);
        drawParticles(canvas, this.paint);
        drawProgress(canvas, this.paint);
        drawLight(canvas, this.paint);
        canvas.restore();
    }

    private void drawBackground(Canvas canvas, Paint paint) {
        paint.setColor(this.backgroundColor);
        canvas.drawRoundRect(this.backgroundRect, this.cornerRadius, this.cornerRadius, this.paint);
    }

    /**
     * Running animators draw; stopped ones are removed through the iterator so the list can change
     * during the loop.
     */
    private void drawParticles(Canvas canvas, Paint paint) {
        if (this.animators != null && !this.animators.isEmpty()) {
            Iterator<ParticleAnimator> it = this.animators.iterator();
            while (it.hasNext()) {
                ParticleAnimator animator = it.next();
                if (animator != null && animator.isRunning()) {
                    animator.drawFrame(canvas);
                    continue;
                }
                it.remove();
            }
        }
    }

    private void drawProgress(Canvas canvas, Paint paint) {
        // The clip keeps the fill inside the track, and the shader is cleared afterwards so later
        // draws with the shared paint are plain.
        canvas.save();
        canvas.clipRect(this.backgroundRect);
        paint.setShader(this.progressShader);
        canvas.drawRoundRect(this.progressRect, this.cornerRadius, this.cornerRadius, this.paint);
        paint.setShader(null);
        canvas.restore();
    }

    private void drawLight(Canvas canvas, Paint paint) {
        // Clipped to the fill, so the highlight only shows over the filled part; alpha is reset
        // because the paint is shared.
        if (this.lightBitmap != null) {
            canvas.save();
            canvas.clipRect(this.progressRect);
            paint.setAlpha(this.lightAlpha);
            canvas.drawBitmap(this.lightBitmap, this.progressRect.left + this.lightOffsetX, this.progressRect.top + this.lightOffsetY, paint);
            paint.setAlpha(255);
            canvas.restore();
        }
    }

    public int getProgressValue() {
        return this.progressValue;
    }

    public void setProgress(int value) {
        updateProgress(value);
    }

    /**
     * 200 becomes 150 and -5 becomes 0. A burst is requested on every call, even when the value is
     * unchanged, subject to the eight-burst cap.
     */
    private void updateProgress(int value) {
        if (value > this.maxValue) {
            value = this.maxValue;
        } else if (value < 0) {
            value = 0;
        }
        this.progressValue = value;
        updateProgressRect(this.progressValue, this.maxValue);
        if (this.progressListener != null) {
            this.progressListener.onProgressChanged(this, this.progressValue, this.maxValue);
        }
        emitParticles();
    }

    private void updateProgressRect(int progress, int total) {
        calcProgressRect(progress, total);
        updateGradient(this.backgroundRect, this.progressRect, this.gradientColors);
        invalidate();
    }

    /**
     * With the background at left 42 and 916 wide, progress 75 of 150 puts the right edge at 42 +
     * 458 = 500.
     */
    private void calcProgressRect(int progress, int total) {
        if (this.progressRect == null) {
            this.progressRect = new RectF();
        }
        this.progressRect.left = this.backgroundRect.left;
        this.progressRect.right = this.progressRect.left + 1.0f * progress / total * this.backgroundRect.width();
        this.progressRect.top = this.backgroundRect.top;
        this.progressRect.bottom = this.backgroundRect.bottom;
    }

    /**
     * The ratio compares right edges measured from the view's left, so background right 958 and
     * fill right 100 give about 0.104 and the two-color gradient. The gradient spans the whole
     * track, so a partial fill shows only its left part.
     */
    private void updateGradient(RectF backgroundRect, RectF progressRect, int[] colors) {
        float percent = (progressRect.right / backgroundRect.right) * 1.0f;
        // Short progress uses the two-color gradient
        int[] g = percent >= 0.12f ? this.gradientColors : this.gradientColorsShort;
        LinearGradient linearGradient = new LinearGradient(backgroundRect.left, backgroundRect.top + (backgroundRect.height() / 2.0f), backgroundRect.right, backgroundRect.top + (backgroundRect.height() / 2.0f), g, (float[]) null, Shader.TileMode.REPEAT);
        this.progressShader = linearGradient;
    }

    /**
     * A 1000 px wide view gives left about 42 and right about 958; a 118 px tall view gives a bar
     * 30 tall from 44 to 74, with corner radius 15 for round ends.
     */
    private void updateBackgroundRect(int w, int h) {
        if (this.backgroundRect == null) {
            this.backgroundRect = new RectF();
        }
        float f = w;
        this.backgroundRect.left = 0.04199475f * f;
        this.backgroundRect.right = this.backgroundRect.left + (0.9160105f * f);
        RectF rectF = this.backgroundRect;
        float f2 = h;
        float f3 = f2 / 2.0f;
        float f4 = (0.2542373f * f2) / 2.0f;
        rectF.top = f3 - f4;
        this.backgroundRect.bottom = (f2 / 2.0f) + f4;
        this.cornerRadius = this.backgroundRect.height() / 2.0f;
        if (this.backgroundPath == null) {
            this.backgroundPath = new Path();
        } else {
            this.backgroundPath.reset();
        }
        this.backgroundPath.addRoundRect(this.backgroundRect, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
    }

    public ProgressChangeListener getmProgressChangeListener() {
        return this.progressListener;
    }

    public void setmProgressChangeListener(ProgressChangeListener mProgressChangeListener) {
        this.progressListener = mProgressChangeListener;
    }

    /**
     * Returns the same field as getProgressValue.
     */
    public int getCurrentProgressValue() {
        return this.progressValue;
    }

    public int getTotalValue() {
        return this.maxValue;
    }

    @Override // android.view.View
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }
}
