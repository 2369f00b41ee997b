/*
 * Plays one described sprite animation on a single bitmap. The bitmap comes either from a drawable
 * resource (picked at random from spec.images when that list is non-empty, else spec.imageName) or
 * is passed in ready-made. play() starts spec.count cycles; each cycle is an AnimatorProxy driven
 * by an AnimatorSet of property animators plus a plain timer that removes the proxy when the
 * cycle's time is up. draw() paints every live proxy with the shared bitmap under this object's
 * lock. A timeline animator either re-runs play() every spec.repeat ms or reports to the
 * GroupListener after spec.duration ms.
 */
package app.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import com.baidu.simeji.theme.drawable.animators.AnimatorProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 根据动画描述，创建一个帧动画
 */
public class AnimatedFrame extends Drawable implements Drawable.Callback {
    /**
     * Live proxies, one per running cycle; guarded by this instance's monitor because draw,
     * release and the animator callbacks all touch it.
     */
    private final List<AnimatorProxy> proxies = new ArrayList<>();
    private final Bitmap bitmap;
    private AnimatorParams spec;
    private GroupListener parent;
    /**
     * Timer that ends the current pass: its end callback either replays or notifies the parent;
     * replaced on every play() and nulled by release().
     */
    private ValueAnimator timeline;
    /**
     * Once true, addProxy and removeProxy do nothing and the repeat timeline no longer calls
     * play().
     */
    private boolean released;

    AnimatedFrame(final Context context, final AnimatorParams spec) {
        this.spec = spec;
        final Random r = new Random();
        final int img = ResourceUtils.getResourceId(context, "drawable", spec.images == null || spec.images.isEmpty() ? this.spec.imageName : this.spec.images.get(r.nextInt(spec.images.size())));
        // An id of 0 is treated as not found; the bitmap is then left null, play() does nothing
        // and draw() releases the frame and reports it finished.
        if (img != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), img);
        } else {
            bitmap = null;
        }
    }

    /**
     * Uses the given bitmap as is; the group factories pass in their own copy of a cached image.
     */
    AnimatedFrame(final Bitmap bitmap, final AnimatorParams spec) {
        this.spec = spec;
        this.bitmap = bitmap;
    }

    private void addProxy(final AnimatorProxy proxy) {
        if (!released) {
            synchronized (AnimatedFrame.this) {
                proxies.add(proxy);
            }
        }
    }

    private void removeProxy(final AnimatorProxy proxy) {
        if (!released) {
            // Cancels the proxy's animator before dropping it, so ending a cycle through its timer
            // also stops that cycle's property animators.
            proxy.cancelAnimator();
            synchronized (AnimatedFrame.this) {
                proxies.remove(proxy);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // A missing or recycled bitmap ends the frame on draw: it is released and the parent is
        // told, so a frame whose image failed to load is dropped by its group.
        if (bitmap != null && !bitmap.isRecycled()) {
            synchronized (AnimatedFrame.this) {
                for (final AnimatorProxy proxy : proxies) {
                    proxy.draw(canvas, bitmap);
                }
            }
        } else {
            release();
            notifyParentFinished();
        }
    }

    public void play() {
        if (bitmap != null && !bitmap.isRecycled()) {
            ValueParser.enableAnimatorDurations();
            // These values are read once per call, so every cycle started in this pass shares the
            // same duration, repeat interval and cycle count.
            final int duration = spec.duration.getValue();
            final int repeat = spec.repeat;
            final int cycles = spec.count.getValue();
            for (int i = 0; i < cycles; i++) {
                // The proxy is the animation target: setTarget below binds every animator in the
                // set to it, which is why the property animators are created with a null target.
                final AnimatorProxy proxy = new AnimatorProxy(AnimatedFrame.this, bitmap);
                ObjectAnimator animator;
                final AnimatorSet set = new AnimatorSet();
                final int len = spec.animators.size();
                final List<Animator> animators = new ArrayList<>();
                // 本轮动画的总时长，取整体时长与各属性动画结束时刻（延迟加时长）的最大值
                int cycleDuration = duration;
                int d;
                for (int j = 0; j < len; j++) {
                    final AnimatorParams.AnimatorItem t = spec.animators.get(j);
                    animator = null;
                    // Item types other than "int" and "float" leave animator null and are skipped.
                    switch (t.type) {
                        case "int":
                            animator = ObjectAnimator.ofInt(null, t.name, ((Integer) t.from.getValue()).intValue(), ((Integer) t.to.getValue()).intValue());
                            break;
                        case "float":
                            animator = ObjectAnimator.ofFloat(null, t.name, ((Float) t.from.getValue()).floatValue(), ((Float) t.to.getValue()).floatValue());
                            break;
                    }
                    if (animator != null) {
                        final int animatorDuration = t.duration.getValue();
                        final int animatorDelay = t.delay.getValue();
                        d = animatorDuration;
                        // A duration of 0 means run until the overall duration ends. Example:
                        // overall 1000 ms and delay 300 ms give d = 700; a delay of 1200 ms gives
                        // max(0, -200) = 0.
                        if (d == 0) {
                            d = Math.max(0, duration - animatorDelay);
                        }
                        // The cycle lasts until the latest item ends. Example: overall 1000 ms
                        // with an item at delay 500 and duration 800 gives 1300 ms.
                        cycleDuration = Math.max(cycleDuration, animatorDelay + d);
                        animator.setDuration(d);
                        animator.setStartDelay(animatorDelay);
                        animator.setRepeatCount(t.repeatCount.getValue());
                        animator.setInterpolator(t.interpolator);
                        animators.add(animator);
                    }
                }
                // With a cycle length of 0 (no overall duration and every item ending at 0 ms)
                // nothing is started and the proxy is never added.
                if (cycleDuration != 0) {
                    // This extra 0-to-1 animator only measures the cycle; its end or cancel
                    // removes the proxy, so the proxy is drawn for cycleDuration ms after the
                    // set's start delay.
                    final ValueAnimator proxyAnimator = ValueAnimator.ofInt(0, 1);
                    proxyAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            removeProxy(proxy);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            removeProxy(proxy);
                        }
                    });
                    proxyAnimator.setDuration(cycleDuration);
                    animators.add(proxyAnimator);
                    set.playTogether(animators);
                    set.setTarget(proxy);
                    // spec.delay shifts the whole set, so it also delays the removal timer.
                    set.setStartDelay(spec.delay.getValue());
                    set.start();
                    proxy.setAnimator(set);
                    addProxy(proxy);
                }
            }
            // Only one timeline runs per frame: a pending one is cancelled before the new one is
            // created.
            if (timeline != null) {
                timeline.cancel();
            }
            // A positive repeat is an interval in ms: each time it elapses, play() starts another
            // pass of cycles, without waiting for earlier cycles to end, until release().
            if (repeat > 0) {
                timeline = ValueAnimator.ofInt(0, 1);
                timeline.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animator) {
                        super.onAnimationEnd(animator);
                        if (!released) {
                            play();
                        }
                    }
                });
                timeline.setDuration(repeat);
                timeline.start();
            } else {
                // Without repeat, the frame reports itself finished after spec.duration ms; the
                // group then releases it, cancelling any cycle still running.
                timeline = ValueAnimator.ofInt(0, 1);
                timeline.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animator) {
                        super.onAnimationEnd(animator);
                        notifyParentFinished();
                    }
                });
                timeline.setDuration(duration);
                timeline.start();
            }
        }
    }

    @Override
    public void setAlpha(final int alpha) {

    }

    @Override
    public void setColorFilter(final ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    public void setParent(final GroupListener parent) {
        this.parent = parent;
    }

    @Override
    public void invalidateDrawable(final Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    private void notifyParentFinished() {
        if (parent != null) {
            parent.onChildFinished(this);
        }
    }

    /**
     * released is set before the loop, so the cancel callbacks that cancelAnimator may trigger
     * reach removeProxy and return early instead of removing from the list being iterated; it also
     * keeps the repeat listener from calling play() again when the timeline is cancelled.
     */
    public void release() {
        released = true;
        synchronized (AnimatedFrame.this) {
            for (final AnimatorProxy proxy : proxies) {
                proxy.cancelAnimator();
            }
            proxies.clear();
        }
        if (timeline != null) {
            timeline.cancel();
            timeline = null;
        }
    }
}
