/*
 * Runs an ObjectAnimator that sweeps a view's gradientX property across the view's width, with a
 * configurable duration, repeat count, start delay and one extra listener. start waits for the
 * view's Shimmerable setup. If the view reports it is not running yet, the animation is deferred
 * to the setup callback; otherwise it begins at once. The view's shimmering flag is switched on
 * when the animation is built and off when it ends. The animator field is cleared at the end too,
 * so isRunning then reports false.
 */
package app.theme;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;

public class ShimmerAnimator {

    private int repeatCount = ObjectAnimator.INFINITE;
    private long duration = 1000L;
    private long startDelay = 0L;
    private Animator.AnimatorListener listener;

    private ObjectAnimator animator;
    // 0: left to right, 1: right to left
    private int direction = 0;

    public ShimmerAnimator setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public ShimmerAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ShimmerAnimator setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    /**
     * Replaces, rather than adds to, the single extra listener; it is attached to the animator
     * after the internal one.
     */
    public ShimmerAnimator addListener(Animator.AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    public <V extends View & Shimmerable> void start(final V view) {
        if (isRunning()) return;

        final Runnable runnable = new Runnable() {
            @Override public void run() {
                // The width is read when the runnable runs, not when start is called.
                float start = 0;
                ((Shimmerable) view).setShimmering(true);
                float end = view.getWidth();

                if (direction == 1) {
                    start = view.getWidth();
                    end = 0;
                }

                // ObjectAnimator reaches the property through a setGradientX(float) method on the
                // view; direction 1 swaps the range so the sweep runs from the right edge to 0.
                animator = ObjectAnimator.ofFloat(view, "gradientX", start, end);
                animator.setRepeatCount(repeatCount);
                animator.setDuration(duration);
                animator.setStartDelay(startDelay);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) {

                    }

                    @Override public void onAnimationEnd(Animator animation) {
                        ((Shimmerable) view).setShimmering(false);
                        // postInvalidateOnAnimation needs API 16 (Jelly Bean), so older devices
                        // use postInvalidate instead.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            view.postInvalidate();
                        } else {
                            view.postInvalidateOnAnimation();
                        }
                        animator = null;
                    }

                    @Override public void onAnimationCancel(Animator animation) {

                    }

                    @Override public void onAnimationRepeat(Animator animation) {

                    }
                });
                if (listener != null) {
                    animator.addListener(listener);
                }
                animator.start();
            }
        };

        if (!((Shimmerable) view).isRunning()) {
            ((Shimmerable) view).setAnimationSetupCallback(new ShimmerDrawer.SetupCallback() {
                @Override public void onSetup(View view) {
                    runnable.run();
                }
            });
        } else {
            runnable.run();
        }
    }

    /**
     * Animator.cancel also ends the animation, so the end handler above turns shimmering off and
     * clears animator.
     */
    public void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * False before start and after the end handler. It is also false while the ObjectAnimator is
     * still in its start delay, because Animator.isRunning reports false during that time.
     */
    public boolean isRunning() {
        return this.animator != null && this.animator.isRunning();
    }

}
