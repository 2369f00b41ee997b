package com.baidu.simeji.util.animationinterceptor;

import android.view.animation.Interpolator;

/**
 * Easing curves for view animations.
 */
public class EasingFunction {

    /**
     * Up and back: 0 at the start, 1 halfway, 0 again at the end (sin(pi * t)), so a scale
     * animation grows the view and returns it to its own size.
     */
    public static final Interpolator EMOJI_SCALE = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            return (float) Math.sin(Math.PI * input);
        }
    };
}
