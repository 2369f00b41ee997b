/*
 * Holds the animatable state of one bitmap: position, scale, rotation and alpha. It turns that
 * state into the Matrix and Paint used to draw the bitmap. Every setter stores its value and asks
 * the Drawable.Callback to redraw, so an Animator driving these setters repaints on each frame. It
 * also keeps the animator it is given, so that animator can be cancelled and released.
 */
package com.baidu.simeji.theme.drawable.animators;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.baidu.simeji.annotations.NoProguard;

@NoProguard
public class AnimatorProxy {

    private final Paint mPaint;
    private final Drawable.Callback mCallback;
    private final Matrix mMatrix = new Matrix();
    /**
     * These are half the bitmap's width and height, fixed at construction. They serve as the
     * rotation pivot and as the offset that centers the bitmap on (mX, mY).
     */
    private final int mCenterX, mCenterY;

    private int mX = 0;
    private int mY = 0;
    private float mScale = 1;
    private float mRotate = 0;

    /**
     * This flag guards updateMatrix against re-entering itself while it rebuilds the matrix.
     */
    private boolean mUpdating;

    private Animator mAnimator;

    public AnimatorProxy(Drawable.Callback callback, Bitmap bitmap) {
        mCallback = callback;
        mCenterX = bitmap.getWidth() / 2;
        mCenterY = bitmap.getHeight() / 2;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public void draw(Canvas canvas, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, mMatrix, mPaint);
    }

    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidate();
    }

    public void setX(int x) {
        mX = x;
        updateMatrix();
    }

    public void setY(int y) {
        mY = y;
        updateMatrix();
    }

    public void setScale(float scale) {
        mScale = scale;
        updateMatrix();
    }

    public void setRotate(float rotate) {
        mRotate = rotate;
        updateMatrix();
    }

    /**
     * The steps run in order: rotate about the bitmap center, shift that center to the origin,
     * move it to (mX, mY), then scale about the canvas origin. Because scaling comes last, it
     * multiplies the position too. For example, a 100x100 bitmap with x=50 and scale 2 has its
     * center drawn at x=100.
     */
    private void updateMatrix() {
        if (mUpdating) {
            return;
        }

        mUpdating = true;
        mMatrix.reset();
        mMatrix.postRotate(mRotate, mCenterX, mCenterY);
        mMatrix.postTranslate(-mCenterX, -mCenterY);
        mMatrix.postTranslate(mX, mY);
        mMatrix.postScale(mScale, mScale);
        invalidate();
        mUpdating = false;
    }

    private void invalidate() {
        // The invalidation is scheduled through the callback with zero delay rather than requested
        // directly, and null is passed as the drawable.
        mCallback.scheduleDrawable(null, new Runnable() {
            @Override
            public void run() {
                mCallback.invalidateDrawable(null);
            }
        }, 0);
    }

    public void cancelAnimator() {
        // After cancelling, the reference is cleared, so a second call does nothing.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    public void setAnimator(Animator animator) {
        mAnimator = animator;
    }
}
