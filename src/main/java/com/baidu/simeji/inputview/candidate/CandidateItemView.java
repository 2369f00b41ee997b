/*
 * Shows one candidate-bar icon supplied by a CandidateIconProvider, with a red notification dot.
 * The provider decides the dot on every draw and the icon on every theme change. setItem must be
 * called before the view is attached, or the view receives no theme updates.
 */
package com.baidu.simeji.inputview.candidate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.baidu.simeji.inputview.redpoint.RedPointImageView;

import app.theme.CandidateIconProvider;
import app.theme.SkinTheme;
import app.theme.ThemeManager;

public class CandidateItemView extends RedPointImageView implements ThemeManager.ThemeListener {

    private CandidateIconProvider item;
    private boolean noRedPoint;

    public CandidateItemView(Context context) {
        this(context, null);
    }

    public CandidateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Dot radius 3dp and stroke 6dp, converted to pixels for the display density.
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        setRedPoint(radius, strokeWidth, 0);
    }

    public void setItem(CandidateIconProvider item) {
        this.item = item;
    }

    public CandidateIconProvider getItem() {
        return item;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Asked again on every draw, so the dot follows the provider's state without an explicit
        // refresh; with noRedPoint set, the dot keeps whatever state it last had.
        if (!noRedPoint && item != null) {
            setRedPointEnabled(item.isRedPointAvailable(getContext()));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only when an item is set; the detach path checks the same condition before
        // removing.
        if (item != null) {
            ThemeManager.getInstance().addListener(this, true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (item != null) {
            ThemeManager.getInstance().removeListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onThemeChanged2(SkinTheme newTheme) {
        if (newTheme != null) {
            updateIcon(newTheme);
        }
        // Redraws even on a null theme, which also re-evaluates the dot.
        invalidate();
    }

    public void updateIcon(SkinTheme theme) {
        if (item != null) {
            // Icon is tinted from the theme's icon_color key, then handed back to the provider
            // together with this view.
            Drawable icon = item.getIcon(theme, getContext(), "icon_color");
            setImageDrawable(icon);
            item.bindIcon(getContext(), this, icon);
        }
    }

    public void setNoRedPoint(boolean noRedPoint) {
        this.noRedPoint = noRedPoint;
    }
}
