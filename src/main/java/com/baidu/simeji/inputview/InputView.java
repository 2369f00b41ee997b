/*
 * Hosts the input area and overlays an animated DrawableGroup taken from the current theme.
 * createDrawingPreviewPlacer has to run before the view is attached; otherwise nothing is placed
 * in the root view, and updateDrawable has no placer to add to. While attached, the view listens
 * to ThemeManager, and a new theme rebuilds the group from the theme's raw resource and hands it
 * to the placer. Children that report themselves finished are removed from the placer again. On
 * detach, the listener, the group and the theme are all cleared.
 */
package com.baidu.simeji.inputview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.keyboard.lezhuan.R;

import app.theme.AnimatorParams;
import app.theme.ApkTheme;
import app.theme.DrawableGroup;
import app.theme.GroupListener;
import app.theme.KeyboardHeightHelper;
import app.theme.ResourceUtils;
import app.theme.SkinTheme;
import app.theme.ThemeManager;
import app.theme.ViewUtils;

public final class InputView extends FrameLayout implements
        ThemeManager.ThemeListener, GroupListener {

    private DrawableGroup drawable;
    private SkinTheme theme;

    private DrawingPreviewPlacerView drawingPreviewPlacer;

    public InputView(Context context) {
        super(context);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (drawingPreviewPlacer != null) {
            final ViewGroup rootView = (ViewGroup) getRootView();
            // Any view that already uses this id is taken out of its parent first, so the root
            // holds only this placer under that id.
            View view = rootView.findViewById(R.id.drawing_view);
            ViewUtils.removeFromParent(view);
            rootView.addView(drawingPreviewPlacer);
        }
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeListener(this);
        releaseDrawable();
        // Clearing the theme lets the first onThemeChanged2 after reattach pass the identity check
        // and rebuild the group, even when the theme is the same one.
        theme = null;
        super.onDetachedFromWindow();

        if (drawingPreviewPlacer != null) {
            drawingPreviewPlacer.removeAllViews();
        }
    }

    public DrawingPreviewPlacerView createDrawingPreviewPlacer() {
        drawingPreviewPlacer = new DrawingPreviewPlacerView(getContext(), null);
        drawingPreviewPlacer.setId(R.id.drawing_view);
        return drawingPreviewPlacer;
    }

    @Override
    public void onThemeChanged2(SkinTheme theme) {
        // This compares references, so delivering the same theme instance again leaves the current
        // group in place.
        if (this.theme != theme) {
            this.theme = theme;
            updateDrawable();
        }
    }

    public void updateDrawable() {
        releaseDrawable();
        if (theme != null) {
            String name = theme.getName();
            if (name != null) {
                Context themeContext = getContext();
                // An ApkTheme supplies its own context, and the raw resource named after the theme
                // is resolved there. Other themes resolve it through this view's context.
                if (theme instanceof ApkTheme) {
                    themeContext = ((ApkTheme) theme).getContext();
                }
                // The two bounds passed are 0 and the screen height minus the keyboard's total
                // height. For example, a 1920-pixel screen with a 700-pixel keyboard gives 1220.
                drawable = DrawableGroup.createFromSpecs(getContext(),
                        AnimatorParams.loadFromResource(themeContext, ResourceUtils.getResourceId(themeContext, "raw", name)),
                        0, getResources().getDisplayMetrics().heightPixels - KeyboardHeightHelper.getTotalHeight(getContext())
                );
                if (drawable != null) {
                    drawable.setParent(this);
                    drawingPreviewPlacer.addPreviewDrawable(drawable);
                }
            }
            invalidate();
        }
    }

    /**
     * This is called before every rebuild and on detach, so at most one group is held at a time.
     */
    public void releaseDrawable() {
        if (drawable != null) {
            drawable.release();
            drawable = null;
        }
    }

    @Override
    public void onChildFinished(Drawable child) {
        drawingPreviewPlacer.removePreviewDrawable(child);
    }

}
