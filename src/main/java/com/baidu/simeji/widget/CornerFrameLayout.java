/*
 * Clips its children to a rounded rectangle whose radius comes from XML. Each measure pass
 * rebuilds the path at the measured size, and dispatchDraw applies it around child drawing.
 */
package com.baidu.simeji.widget;

import com.keyboard.lezhuan.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;


public class CornerFrameLayout extends FrameLayout {

    private int cornerRadius;

    private Path clipPath;

    public CornerFrameLayout(Context context) {
        this(context, null);
    }

    public CornerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CornerFrameLayout, defStyleAttr, 0);
        // A radius of 0, the default, leaves clipPath null, so nothing is clipped.
        cornerRadius = a.getDimensionPixelOffset(0, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateClipPath();
    }

    private void updateClipPath() {
        if (cornerRadius > 0) {
            if (clipPath == null) {
                clipPath = new Path();
            }
            clipPath.reset();
            // The path is reused and reset, so each new measure replaces the shape instead of
            // adding another one.
            RectF mRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
            clipPath.addRoundRect(mRect, cornerRadius, cornerRadius, Path.Direction.CW);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        if (clipPath != null) {
            try {
                // Some canvases reject path clipping. The error is logged and the children draw
                // unclipped.
                canvas.clipPath(clipPath);
            } catch (UnsupportedOperationException e) {
                Log.e(CornerFrameLayout.class.getSimpleName(), "Clip path failed.", e);
            }
        }
        super.dispatchDraw(canvas);
        // restore pairs with save, so the clip does not reach later drawing on this canvas.
        canvas.restore();
    }
}
