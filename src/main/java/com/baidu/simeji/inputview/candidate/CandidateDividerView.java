/*
 * Draws a candidate-bar divider whose color follows the theme. The view registers with
 * ThemeManager while attached and, on each theme change, fills its whole background with the
 * candidate divider_color value.
 */
package com.baidu.simeji.inputview.candidate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.theme.SkinTheme;
import app.theme.ThemeManager;

public class CandidateDividerView extends View implements ThemeManager.ThemeListener {

    public CandidateDividerView(Context context) {
        super(context);
    }

    public CandidateDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CandidateDividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onThemeChanged2(SkinTheme newTheme) {
        if (newTheme != null) {
            // A null theme leaves the previous color in place. The color is a solid fill, so the
            // view's own layout size sets the divider's thickness.
            setBackgroundColor(newTheme.getIntFromConfig("candidate", "divider_color"));
        }
    }
}
