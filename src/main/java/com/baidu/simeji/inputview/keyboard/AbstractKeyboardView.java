/*
 * Draws a keyboard whose key backgrounds, space-key tint and optional frame come from the
 * "keyboard" section of a SkinTheme. setTheme loads every drawable and colour into fields, resets
 * and reloads the frame drawables, reapplies the theme to the current layout and invalidates all
 * keys. setKeyboard themes each newly set layout. While drawing, computeKeyBackgroundRect sizes
 * each key background to cover its surrounding gaps, drawKeyBackground adds vertical dividers
 * between bottom-row keys, and drawKeyboardFrame paints horizontal dividers between rows plus a
 * last-row background. Dividers and the frame appear only after setTheme has set frameType to 1.
 */
package com.baidu.simeji.inputview.keyboard;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.KeyboardView;
import com.keyboard.lezhuan.R;

import app.theme.ColorStateLists;
import app.theme.KeyDrawParams;
import app.theme.KeyboardLayout;
import app.theme.SkinTheme;
import app.theme.TintedDrawable;

/**
 * Keyboard view with themed key backgrounds and frame dividers.
 *
 * @see KeyboardLayout
 */
public class AbstractKeyboardView extends KeyboardView {
    public boolean altCodeEnabled = false;

    private final int defaultKeyWidth = 178;
    private final float keyScale;
    private final int highlightColor;
    private final float alphaFraction;
    private final int bottomOffset;
    private int keyWidth = defaultKeyWidth;

    private int spaceKeyColor;
    private int pressedSpaceKeyColor;
    private TintedDrawable spaceLeftDrawable;
    private TintedDrawable spaceRightDrawable;

    private int frameType;

    private Drawable horizontalDivider1;
    private Drawable horizontalDivider2;
    private Drawable horizontalDivider3;
    private Drawable horizontalDivider4;
    protected Drawable verticalDivider;
    private Drawable lastLineBackground;

    public AbstractKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the MainKeyboardView styleable by index, falling back to the MainKeyboardView style;
     * the values are final for the view's lifetime, and the TypedArray is recycled once all four
     * reads are done.
     */
    public AbstractKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainKeyboardView, defStyle,
                R.style.MainKeyboardView);

        keyScale = a.getFloat(1, -1);
        highlightColor = a.getColor(2, 0);
        // With base and parent base both 1 the fraction is returned unscaled, and it defaults to 1
        // when the attribute is absent.
        alphaFraction = a.getFraction(0, 1, 1, 1);
        bottomOffset = a.getDimensionPixelOffset(54, 0);
        a.recycle();
    }

    /**
     * Widens the background by half the gap on each side so neighbouring backgrounds meet; for
     * example x=100, width=80, horizontalGap=10 gives left 95 and right 185. Odd gaps lose a pixel
     * to integer division.
     */
    @Override
    protected void computeKeyBackgroundRect(Key key, KeyboardLayout keyboard, Rect backgroundRect) {
        Rect keyRect = key.getHitBox();
        int left = key.getX() - keyboard.horizontalGap / 2;
        int top = key.getY() - keyboard.verticalGap / 2;
        int height;
        // Bottom-row backgrounds stretch to the keyboard's bottom edge; for example y=300,
        // verticalGap=8 and keyboardHeight=400 give top 296 and height 104.
        if (keyboard.isBottomRow(key.getRowIndex())) {
            height = keyboard.keyboardHeight - top;
        } else {
            height = keyRect.bottom - keyRect.top;
        }
        int width = key.getWidth() + keyboard.horizontalGap;
        final int right = left + width;
        final int bottom = top + height;
        backgroundRect.left = left;
        backgroundRect.top = top;
        backgroundRect.bottom = bottom;
        backgroundRect.right = right;
    }

    @Override
    public void setKeyboard(KeyboardLayout keyboard) {
        super.setKeyboard(keyboard);
        applyThemeToKeyboard(false);
    }

    /**
     * Does nothing without a theme; the layout is told to apply fully when the caller forces it or
     * the theme reports itself ready.
     */
    public void applyThemeToKeyboard(boolean force) {
        SkinTheme theme = getTheme();
        if (theme != null) {
            getKeyboard().applyTheme(theme, keyDrawParams, force || theme.isReady());
        }
    }

    @Override
    public void drawKeyForeground(Key key, Canvas canvas, Paint paint, KeyDrawParams param) {
        // Enabled keys flagged altCodeWhileTyping are drawn fully opaque; the alpha is written
        // into the passed params object itself, before the superclass draws.
        if (key.altCodeWhileTyping() && key.isEnabled()) {
            param.alpha = 255;
        }
        super.drawKeyForeground(key, canvas, paint, param);

        if (key.getCode() == 32) {

        }
    }

    @Override
    protected void drawKeyBackground(Key key, Canvas canvas, Paint paint, Drawable drawable, KeyboardLayout keyboard) {
        // The subclass hook runs first so the vertical divider is painted over the key background.
        onDrawKeyBackground(key, canvas, drawable, keyboard);

        {
            if (frameType == 1 && verticalDivider != null) {
                if (keyboard.isBottomRow(key.getRowIndex())) {
                    int x = key.getHitBox().left;
                    // Keys at or left of the left boundary get no divider, so none is drawn along
                    // the keyboard's left edge.
                    if (x > keyboard.leftBoundary) {
                        int y = key.getY() - keyboard.verticalGap / 2;

                        int boxHeight = keyboard.keyboardHeight;
                        // Insets the divider by 1% of keyboard height at each end; with height 400
                        // and y=300 the bounds run from 4 to 96 below y, centred on the key's left
                        // edge.
                        int boxTop = (int) (boxHeight * 0.01);
                        verticalDivider.setBounds(-verticalDivider.getIntrinsicWidth() / 2, boxTop,
                                verticalDivider.getIntrinsicWidth() / 2, boxHeight - y - boxTop);

                        canvas.translate(x, y);
                        // draw the vertical divider line
                        verticalDivider.draw(canvas);
                        // Undoing the translation restores the canvas origin before the next key
                        // is drawn.
                        canvas.translate(-x, -y);
                    }
                }
            }
        }


    }

    @Override
    protected void drawKeyboardFrame(KeyboardLayout keyboard, Canvas canvas, Paint paint) {

        {
            // Starts at row 1 because each divider sits on the top edge of a row, and the first
            // row has none.
            if (frameType == 1 && keyboard.rows != null) {
                int count = keyboard.rows.size();
                for (int i = 1; i < count; i++) {
                    int y = keyboard.rows.get(i).getY() - keyboard.verticalGap / 2;

                    Drawable dividerDrawable = null;
                    // Row 1 uses divider 1 and row 2 uses divider 2. Row 3 uses divider 4 when it
                    // is the last row, otherwise divider 3. Row 4 uses divider 4, and rows beyond
                    // 4 get none. So four rows use dividers 1, 2, 4 and five rows use 1, 2, 3, 4.
                    switch (i) {
                        case 1:
                            dividerDrawable = horizontalDivider1;
                            break;
                        case 2:
                            dividerDrawable = horizontalDivider2;
                            break;
                        case 3:
                            if (i == count - 1) {
                                dividerDrawable = horizontalDivider4;
                            } else {
                                dividerDrawable = horizontalDivider3;
                            }
                            break;
                        case 4:
                            dividerDrawable = horizontalDivider4;
                            break;
                        default:
                            break;
                    }
                    if (dividerDrawable != null) {
                        // Bounds run from minus the intrinsic height to 0, so after translating to
                        // y the divider ends exactly at the row's top edge.
                        dividerDrawable.setBounds(0, -dividerDrawable.getIntrinsicHeight(), keyboard.width, 0);
                        canvas.translate(0, y);
                        // draw the horizontal divider line
                        dividerDrawable.draw(canvas);
                        canvas.translate(0, -y);
                    }

                    // The last-row background spans from that row's top edge to the keyboard
                    // bottom, below the divider drawn just before it.
                    if (i == count - 1 && lastLineBackground != null) {
                        lastLineBackground.setBounds(0, 0, keyboard.width, keyboard.keyboardHeight - y);
                        canvas.translate(0, y);
                        lastLineBackground.draw(canvas);
                        canvas.translate(0, -y);
                    }
                }
            }
        }

    }

    // Hook for subclasses, called before the frame dividers are drawn
    protected void onDrawKeyBackground(Key key, Canvas canvas, Drawable keyBackground, KeyboardLayout keyboard) {
    }

    /**
     * A resource id of 0 yields no animator; any other id must name an ObjectAnimator resource or
     * the cast fails, and the loaded animator is bound to the given key.
     */
    protected ObjectAnimator createKeyAnimator(int id, Object key) {
        ObjectAnimator animator;
        if (id == 0) {
            animator = null;
        } else {
            animator = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(), id);
            if (animator != null) {
                animator.setTarget(key);
            }
        }

        return animator;
    }

    @Override
    public void setTheme(SkinTheme theme) {
        super.setTheme(theme);

        // Background type 1 makes the view background transparent; any other value uses the
        // theme's background drawable.
        if (theme.getInt("keyboard", "background_type") == 1) {
            setBackgroundColor(0);
        } else {
            setBackgroundDrawable(theme.getDrawable("keyboard", "background"));
        }

        setKeyBackground(theme.getDrawable("keyboard", "key_background"));

        setFunctionalKeyBackground(theme.getDrawable("keyboard", "function_key_background"));
        setSpacebarKeyBackground(theme.getDrawable("keyboard", "space_bar_key_background"));
        setEnterKeyBackground(theme.getDrawable("keyboard", "enter_key_background"));
        setShiftKeyBackground(theme.getDrawable("keyboard", "shift_key_background"));
        setDeleteKeyBackground(theme.getDrawable("keyboard", "delete_key_background"));
        setSymbolKeyBackground(theme.getDrawable("keyboard", "symbol_key_background"));
        setEmojiKeyBackground(theme.getDrawable("keyboard", "emoji_key_background"));

        // The space-key colours feed a pressed-state selector that tints both space-bar edge
        // drawables, which are rebuilt on every theme change.
        spaceKeyColor = theme.getIntFromConfig("keyboard", "space_key_color");
        pressedSpaceKeyColor = theme.getIntFromConfig("keyboard", "pressed_space_key_color");
        ColorStateList spaceColor = ColorStateLists.selectorWithPressed(spaceKeyColor, pressedSpaceKeyColor);
        spaceLeftDrawable =
                new TintedDrawable(getResources().getDrawable(R.drawable.space_left),
                        spaceColor);
        spaceRightDrawable =
                new TintedDrawable(getResources().getDrawable(R.drawable.space_right),
                        spaceColor);

        frameType = theme.getInt("keyboard", "frame_type");
        // Clearing the frame drawables first means switching to a theme without a frame drops the
        // dividers of the previous one.
        horizontalDivider1 = horizontalDivider2 = horizontalDivider3 = horizontalDivider4 = null;
        verticalDivider = null;
        lastLineBackground = null;
        if (frameType == 1) {
            horizontalDivider1 = theme.getDrawable("keyboard", "divider_horizontal_1");
            horizontalDivider2 = theme.getDrawable("keyboard", "divider_horizontal_2");
            horizontalDivider3 = theme.getDrawable("keyboard", "divider_horizontal_3");
            horizontalDivider4 = theme.getDrawable("keyboard", "divider_horizontal_4");
            verticalDivider = theme.getDrawable("keyboard", "divider_vertical");
            lastLineBackground = theme.getDrawable("keyboard", "last_line_background");
        }

        // Before any keyboard is set there is no layout to theme, but the keys are still
        // invalidated.
        KeyboardLayout keyboard = getKeyboard();
        if (keyboard != null) {
            keyboard.applyTheme(theme, keyDrawParams);
        }
        invalidateAllKeys();
    }

    /**
     * Adds no behaviour beyond the superclass layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
