package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArrayList;

import app.theme.DrawableGroup;

/**
 * A layer over the whole window for what is drawn outside the keyboard: the theme's animated
 * drawables (tap effects, overlay animations) and, as children, key previews.
 */
public class DrawingPreviewPlacerView extends FrameLayout {
    private final CopyOnWriteArrayList<Drawable> previewDrawables = new CopyOnWriteArrayList<>();

    public DrawingPreviewPlacerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Draws the drawable over the window until it is removed; it redraws this view as it animates. */
    public void addPreviewDrawable(DrawableGroup drawable) {
        drawable.setCallback(this);
        previewDrawables.add(drawable);
        invalidate();
    }

    public void removePreviewDrawable(Drawable drawable) {
        if (previewDrawables.remove(drawable)) {
            drawable.setCallback(null);
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return previewDrawables.contains(who) || super.verifyDrawable(who);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (previewDrawables.contains(drawable)) {
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Drawable drawable : previewDrawables) {
            drawable.draw(canvas);
        }
    }
}
