/*
 * Wraps a drawable and, on every draw, colour-filters it with the tint list's colour for the
 * latest state through ColorFilterCache. Size, padding, opacity, alpha, bounds and state pass
 * straight through to the wrapped drawable. It installs itself as the wrapped drawable's callback,
 * so that drawable's invalidation and scheduling requests are relayed to this drawable's own
 * callback.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TintedDrawable extends Drawable implements Drawable.Callback {
    private Drawable wrapped;
    private ColorStateList tint;
    private int[] currentState;
    private boolean drawing;

    public TintedDrawable(Drawable drawable, ColorStateList colors) {
        if(drawable == null){
            throw new IllegalArgumentException("drawable cannot be null.");
        }

        this.tint = colors;
        this.wrapped = drawable;
        this.wrapped.setCallback(this);
    }

    @Override
    public void draw(Canvas canvas) {
        // Raised before the filter swap, since setting a filter on the wrapped drawable can
        // invalidate it and call back into invalidateDrawable.
        drawing = true;
        ColorFilter colorFilter = getTintFilter();
        if(colorFilter != null) {
            wrapped.setColorFilter(null);
            wrapped.setColorFilter(colorFilter);
        }
        wrapped.draw(canvas);
        drawing = false;
    }

    private ColorFilter getTintFilter(){
        // Before the first state change the empty state is used; if nothing matches, the colour 0
        // has alpha below 255, so it gets a SRC_IN filter.
        if(currentState == null){
            currentState = new int[0];
        }

        int color = tint.getColorForState(currentState, 0);
        ColorFilter filter = ColorFilterCache.getColorFilter(color, tint);
        return filter;
    }

    @Override
    public boolean getPadding(Rect padding) {
        return wrapped.getPadding(padding);
    }

    @Override
    public int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return wrapped.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return wrapped.getMinimumWidth();
    }

    @Override
    public int getChangingConfigurations() {
        return wrapped.getChangingConfigurations();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        wrapped.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // A filter set from outside lasts only until the next draw, which replaces it with the
        // tint filter.
        wrapped.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        currentState = state;
        wrapped.setState(state);

        invalidateSelf();
        // Always true, so every state change triggers a redraw with the new tint.
        return true;
    }

    @Override
    public boolean isStateful() {
        // Reports stateful even if the wrapped drawable is not, so state changes still reach
        // onStateChange and update the tint.
        return true;
    }

    @Override
    public void invalidateDrawable(Drawable who) {

        // must guard against reentrant invalidate loop
        if (!drawing) {
            invalidateSelf();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

}
