/*
 * Frames the candidate bar, fixing its height to the keyboard's top padding and painting its
 * background from the current skin theme. Theme changes arrive through onThemeChanged2, which
 * stores the theme, while the two setters record flags; every path ends in updateBackground, which
 * picks among an emoji-specific drawable, a translucent dark tint and the theme's candidate
 * background. Nothing is painted until a theme has arrived, and the view listens for themes only
 * while it is attached.
 */
package com.baidu.simeji.inputview.candidate;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.theme.KeyboardHeightHelper;
import app.theme.SkinTheme;
import app.theme.ThemeManager;

public class CandidateContainer extends FrameLayout implements ThemeManager.ThemeListener {
    /**
     * Last theme delivered by ThemeManager; null until the first callback, and updateBackground
     * does nothing while it is null.
     */
    private SkinTheme theme;
    private boolean useKeyboardBackground = true;
    private boolean emojiBackground = false;

    public CandidateContainer(Context context) {
        super(context);
    }

    public CandidateContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CandidateContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CandidateContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent, but height is always forced to exactly the top padding
        // reported by KeyboardHeightHelper, whatever the layout asks for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(KeyboardHeightHelper.getTopPadding(getContext()), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onThemeChanged2(SkinTheme theme) {
        this.theme = theme;
        // Reapplies the current flag, which rebuilds the background from the new theme.
        setUseKeyboardBackground(useKeyboardBackground);
    }

    public void setEmojiBackground(boolean emojiBackground) {
        this.emojiBackground = emojiBackground;
        updateBackground();
    }

    public void setUseKeyboardBackground(boolean useKeyboardBackground) {
        this.useKeyboardBackground = useKeyboardBackground;
        updateBackground();
    }

    private void updateBackground() {
        if (theme != null) {
            // The emoji background wins only if the theme supplies that drawable; otherwise the
            // normal choice below is made.
            if (emojiBackground) {
                Drawable background = theme.getDrawable("candidate", "background_on_emoji");
                if (background != null) {
                    setBackgroundDrawable(background);
                    return;
                }
            }
            if (useKeyboardBackground && theme.getInt("keyboard", "background_type") == 1) {
                // 0x33000000 is black at alpha 0x33, which is 51 of 255 or about 20% opacity.
                this.setBackgroundColor(0x33000000);
            } else {
                setBackgroundDrawable(theme.getDrawable("candidate", "background"));
            }
        }
    }
}
