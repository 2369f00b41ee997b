/*
 * Adds a shimmer overlay to a view V. When the animation starts it snapshots V's drawing cache
 * into a BitmapShader, and each draw combines that snapshot with ShimmerDrawer's moving gradient
 * through an OVERLAY ComposeShader painted over the whole canvas. startShimmer replaces any
 * running ShimmerAnimator, sets the colors and starts the drawer, then starts the animator on V.
 * stop cancels the animator, drops the snapshot and suppresses drawing. The Shimmerable methods
 * and the color and offset accessors all forward to the drawer, which works on this object's own
 * paint.
 */
package app.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;

public class ShimmerView<V extends View & Shimmerable> implements Shimmerable {

    /**
     * Carries the gradient shader that ShimmerDrawer installs; here it is only read in draw, not
     * drawn with.
     */
    private final Paint paint = new Paint();
    /**
     * Paints the combined snapshot-and-gradient shader over the canvas.
     */
    private final Paint maskPaint = new Paint();
    private AnimatorListenerAdapter listener;
    private V view;
    private final ShimmerDrawer drawer;

    private Bitmap cachedBitmap;
    private BitmapShader bitmapShader;

    private boolean stopped;
    private ShimmerAnimator shimmerAnimator;

    public ShimmerView(V view, AnimatorListenerAdapter listener) {
        this.view = view;
        this.listener = listener;
        this.drawer = new ShimmerDrawer(this.view, paint, null);
    }

    public void start() {
        drawer.start();
    }

    public void draw(Canvas canvas) {
        // Nothing is drawn after stop or before the first snapshot exists.
        if (stopped || cachedBitmap == null) {
            return;
        }

        drawer.updateShader();
        // updateShader leaves the paint without a shader while not shimmering, which ends drawing
        // here.
        Shader textShader = paint.getShader();
        if (textShader == null) {
            return;
        }
        // Built anew on each draw from the snapshot and the current gradient; OVERLAY blends the
        // gradient onto the snapshot pixels.
        ComposeShader composeShader =
                new ComposeShader(bitmapShader, textShader, PorterDuff.Mode.OVERLAY);
        maskPaint.setShader(composeShader);
        canvas.drawPaint(maskPaint);
    }

    /**
     * With set2 true, turns on the drawing cache for every view in the tree that had it off,
     * records those views in set, and discards stale caches so fresh ones are built. With set2
     * false, it turns caching back off only for the recorded views, so views that already had
     * caching on keep it.
     */
    private void updateDrawingCache(View view, HashSet<View> set, boolean set2) {
        if (set2) {
            if (!view.isDrawingCacheEnabled()) {
                set.add(view);
                view.setDrawingCacheEnabled(true);
            }
            view.destroyDrawingCache();
        } else {
            if (set.contains(view)) {
                view.setDrawingCacheEnabled(false);
            }
            view.destroyDrawingCache();
        }
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            final int n = vp.getChildCount();
            for (int i = 0; i < n; i++) {
                View child = vp.getChildAt(i);
                this.updateDrawingCache(child, set, set2);
            }
        }
    }

    private Bitmap createSnapshot() {
        HashSet<View> hashSet = new HashSet<View>();
        updateDrawingCache(this.view, hashSet, true);

        Bitmap source = this.view.getDrawingCache();
        // Taken before the second pass destroys the caches; null when the view produced no cache.
        Bitmap snapshot = (source != null) ? Bitmap.createBitmap(source) : source;

        // Restores the caching state of the views the first pass changed.
        updateDrawingCache(this.view, hashSet, false);
        return snapshot;
    }

    public void startShimmer(long duration, int repeatCount, int startColor, int endColor, long startDelay) {

        // Cancelling the old animator also forwards its cancel and end events to listener.
        if (shimmerAnimator != null) {
            shimmerAnimator.cancel();
            shimmerAnimator = null;
        }
        shimmerAnimator = new ShimmerAnimator();
        shimmerAnimator.setDuration(duration);
        shimmerAnimator.setRepeatCount(repeatCount);
        shimmerAnimator.setStartDelay(startDelay);
        final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

                // The snapshot is taken once and reused across restarts until stop clears it, so
                // content changes show only after a stop.
                if (cachedBitmap == null) {
                    cachedBitmap = createSnapshot();
                    if (cachedBitmap != null) {
                        bitmapShader = new BitmapShader(cachedBitmap, Shader.TileMode.CLAMP,
                                Shader.TileMode.CLAMP);
                    }
                }
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) {
                    listener.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        };
        shimmerAnimator.addListener(animatorListener);
        // Colors are set before drawer.start so the gradient it builds uses them.
        drawer.setStartColor(startColor);
        drawer.setEndColor(endColor);
        drawer.start();
        stopped = false;
        // A freshly created ShimmerAnimator has no animator yet, so this check passes and start
        // always runs.
        if (!shimmerAnimator.isRunning()) {
            // The animator is started on the wrapped view, so the setup-callback registration and
            // the gradientX updates go through V's own methods, not this object's.
            shimmerAnimator.start(view);
        }
    }

    /**
     * stopped stays true until the next startShimmer, so draw returns early in the meantime.
     */
    public void stop() {

        if (shimmerAnimator != null) {
            shimmerAnimator.cancel();
        }
        shimmerAnimator = null;
        cachedBitmap = null;
        bitmapShader = null;

        stopped = true;
    }

    public float getOffset() {
        return drawer.getOffset();
    }

    public void setOffset(float offset) {
        drawer.setOffset(offset);
    }

    @Override
    public void setShimmering(boolean shimmering) {
        drawer.setShimmering(shimmering);
    }

    @Override
    public boolean isRunning() {
        return drawer.isStarted();
    }

    @Override
    public void setAnimationSetupCallback(ShimmerDrawer.SetupCallback animationSetupCallback) {
        drawer.setCallback(animationSetupCallback);
    }

    public int getStartColor() {
        return drawer.getStartColor();
    }

    public void setStartColor(int startColor) {
        drawer.setStartColor(startColor);
    }

    public int getEndColor() {
        return drawer.getEndColor();
    }

    public void setEndColor(int endColor) {
        drawer.setEndColor(endColor);
    }
}
