/*
 * Draws a KeyboardLayout in keyboard coordinates, shifted once by the view's padding. onMeasure
 * sizes the view from the keyboard's width and height; onDraw reads the symbol-hint setting, calls
 * the frame hook, then for each key picks a background through Key.selectBackgroundDrawable, sets
 * its state and bounds, and draws the foreground with the canvas moved to the key's draw origin.
 * The eight backgrounds are set one at a time from outside and any may be null, since the key
 * falls back among them. Subclasses adjust drawing by overriding the background rect, background
 * and frame hooks.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.keyboard.lezhuan.R;

import app.theme.CodePoints;
import app.theme.EmojiKey;
import app.theme.KeyAttributes;
import app.theme.KeyDrawParams;
import app.theme.KeyboardLayout;
import app.theme.MultiProcessPrefs;
import app.theme.SkinTheme;

/**
 * Draws a keyboard: for each key its background (chosen by the key's background type from the
 * backgrounds set here) and its icon or label, sized and coloured by the draw params.
 */
public class KeyboardView extends View {
    /**
     * Passed to Drawable.setState and to the text ColorStateList lookup; the empty array selects
     * the default state.
     */
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_NORMAL = {};

    private KeyboardLayout keyboard;
    private SkinTheme theme;
    /** Key draw params: text sizes from the style, colours from the theme. */
    protected final KeyDrawParams keyDrawParams;
    private final Paint paint = new Paint();
    /**
     * Reused for every key so that onDraw allocates no rect per key.
     */
    private final Rect backgroundRect = new Rect();
    /** Hint labels are drawn: the "symbol_hint" setting (key_symbol_enabled), read at each draw. */
    private boolean symbolHints;

    private Drawable keyBackground;
    private Drawable functionalKeyBackground;
    private Drawable spacebarKeyBackground;
    private Drawable enterKeyBackground;
    private Drawable shiftKeyBackground;
    private Drawable deleteKeyBackground;
    private Drawable symbolKeyBackground;
    private Drawable emojiKeyBackground;

    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Keyboard_Key, defStyle, R.style.KeyboardView);
        // The attributes are read into KeyAttributes before the array is recycled on the next
        // line; it must not be used afterwards.
        keyDrawParams = new KeyDrawParams(KeyAttributes.create(a));
        a.recycle();
        paint.setAntiAlias(true);
        // Centre alignment makes the x given to drawText the middle of the text, which the label
        // and hint positions below rely on.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setKeyboard(KeyboardLayout keyboard) {
        this.keyboard = keyboard;
        requestLayout();
        // The measured size depends on the keyboard, so layout is requested as well as a redraw.
        invalidateAllKeys();
    }

    public KeyboardLayout getKeyboard() {
        return keyboard;
    }

    public void setTheme(SkinTheme theme) {
        this.theme = theme;
    }

    public SkinTheme getTheme() {
        return theme;
    }

    /** Redraws all keys. */
    public void invalidateAllKeys() {
        invalidate();
    }

    public void setKeyBackground(Drawable d) {
        keyBackground = d;
    }

    public void setFunctionalKeyBackground(Drawable d) {
        functionalKeyBackground = d;
    }

    public void setSpacebarKeyBackground(Drawable d) {
        spacebarKeyBackground = d;
    }

    public void setEnterKeyBackground(Drawable d) {
        enterKeyBackground = d;
    }

    public void setShiftKeyBackground(Drawable d) {
        shiftKeyBackground = d;
    }

    public void setDeleteKeyBackground(Drawable d) {
        deleteKeyBackground = d;
    }

    public void setSymbolKeyBackground(Drawable d) {
        symbolKeyBackground = d;
    }

    public void setEmojiKeyBackground(Drawable d) {
        emojiKeyBackground = d;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboard == null) {
            // Without a keyboard the view falls back to the default View measuring.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = keyboard.width + getPaddingLeft() + getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // The width is capped by the parent when the spec is AT_MOST or EXACTLY, while the
            // height is always the keyboard's plus padding; a 1080 wide keyboard under an exact
            // spec of 1000 is measured 1000 wide.
            width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        }
        setMeasuredDimension(width, keyboard.keyboardHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final KeyboardLayout kb = keyboard;
        if (kb == null) {
            return;
        }
        // Read at each draw, so a changed setting shows from the next redraw on.
        symbolHints = MultiProcessPrefs.getBoolean(getContext(), "key_symbol_enabled", false);
        canvas.save();
        // One translation by the padding lets every key coordinate be used as it is; restore at
        // the end undoes it.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        drawKeyboardFrame(kb, canvas, paint);
        for (Key key : kb.getKeys()) {
            Drawable background = key.selectBackgroundDrawable(keyBackground, functionalKeyBackground,
                    spacebarKeyBackground, enterKeyBackground, shiftKeyBackground, deleteKeyBackground,
                    symbolKeyBackground, emojiKeyBackground);
            // The empty background type gives null, and the key's foreground is still drawn.
            if (background != null) {
                computeKeyBackgroundRect(key, kb, backgroundRect);
                // The state is set on each draw because one drawable is shared by all keys of its
                // type.
                background.setState(key.isPressed() ? STATE_PRESSED : STATE_NORMAL);
                background.setBounds(backgroundRect);
                drawKeyBackground(key, canvas, paint, background, kb);
            }
            final int x = key.getDrawX();
            final int y = key.getDrawY();
            canvas.translate(x, y);
            drawKeyForeground(key, canvas, paint, keyDrawParams);
            // Translating back returns to keyboard coordinates so that the next key's offset is
            // absolute again.
            canvas.translate(-x, -y);
        }
        canvas.restore();
    }

    /** The rect (keyboard coordinates) that the key's background fills: its drawn area. */
    protected void computeKeyBackgroundRect(Key key, KeyboardLayout keyboard, Rect outBackgroundRect) {
        // The gaps are left out, but the visual insets are not subtracted, unlike the foreground
        // area.
        outBackgroundRect.set(key.getX(), key.getY(), key.getX() + key.getWidth(), key.getY() + key.getHeight());
    }

    /** Draws the key's background, whose bounds are set. */
    protected void drawKeyBackground(Key key, Canvas canvas, Paint paint, Drawable background, KeyboardLayout keyboard) {
        background.draw(canvas);
    }

    /** Draws what belongs to the whole keyboard, under the keys. */
    protected void drawKeyboardFrame(KeyboardLayout keyboard, Canvas canvas, Paint paint) {
    }

    /**
     * Draws the key's icon, or else its label centred and, with symbol hints on, its hint label in
     * the top right corner; the canvas is at the key's drawn area.
     */
    public void drawKeyForeground(Key key, Canvas canvas, Paint paint, KeyDrawParams params) {
        final int width = key.getDrawWidth();
        final int height = key.getDrawHeight();
        // When the theme has no drawable by that name, the icon is null and the label is drawn
        // instead.
        Drawable icon = key.isShowIcon() ? key.getIcon(theme, params.alpha) : null;
        if (icon != null) {
            if (key instanceof EmojiKey) {
                ((EmojiKey) key).drawIcon(canvas, icon);
            } else {
                // A positive intrinsic size is used, else the full area, capped at the area; a
                // 48x48 icon on a 100x80 key gets left 26 and top 16.
                final int iconWidth = Math.min(icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : width, width);
                final int iconHeight = Math.min(icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : height, height);
                final int left = (width - iconWidth) / 2;
                final int top = (height - iconHeight) / 2;
                icon.setBounds(left, top, left + iconWidth, top + iconHeight);
                icon.draw(canvas);
            }
            // An icon replaces both the label and the hint.
            return;
        }
        final String label = key.getLabel();
        final int[] state = key.isPressed() ? STATE_PRESSED : STATE_NORMAL;
        paint.setTypeface(params.typeface);
        if (!TextUtils.isEmpty(label)) {
            // Labels for which CodePoints.getType returns 1 use the letter size, all others the
            // label size.
            paint.setTextSize(CodePoints.getType(label) == 1 ? params.letterSize : params.labelSize);
            paint.setColor(params.textColor.getColorForState(state, params.textColor.getDefaultColor()));
            paint.setAlpha(params.alpha);
            // Centres the text vertically, ascent being negative; height 80, ascent -30 and
            // descent 8 give a baseline of 51.
            final float baseline = (height - paint.ascent() - paint.descent()) / 2f;
            canvas.drawText(label, width / 2f, baseline, paint);
        }
        final String hint = key.getHintLabel();
        // The hint is drawn even when the label is empty.
        if (symbolHints && !TextUtils.isEmpty(hint)) {
            paint.setTextSize(params.hintSize);
            paint.setColor(params.hintColor);
            paint.setAlpha(params.alpha);
            // The text's right edge sits one tenth of the width from the key's right side and its
            // top one twentieth of the height below the top; a 20 px hint on a 100 px key is
            // centred at 80.
            canvas.drawText(hint, width - paint.measureText(hint) / 2f - width / 10f, -paint.ascent() + height / 20f,
                    paint);
        }
    }
}
