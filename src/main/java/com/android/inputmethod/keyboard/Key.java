package com.android.inputmethod.keyboard;

import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.keyboard.lezhuan.R;

import app.theme.KeyStyle;
import app.theme.KeyboardLayout;
import app.theme.KeyboardParams;
import app.theme.KeyboardRow;
import app.theme.SkinTheme;

/**
 * One key of a keyboard: its code, label and geometry. The hit box is the key's whole cell, the
 * drawn area (x, y, width, height) leaves half the horizontal gap on each side and the vertical gap
 * at the bottom.
 */
public class Key {
    public static final int BACKGROUND_TYPE_EMPTY = 0;
    public static final int BACKGROUND_TYPE_NORMAL = 1;
    public static final int BACKGROUND_TYPE_FUNCTIONAL = 2;
    public static final int BACKGROUND_TYPE_STICKY_OFF = 3;
    public static final int BACKGROUND_TYPE_STICKY_ON = 4;
    public static final int BACKGROUND_TYPE_ACTION = 5;
    public static final int BACKGROUND_TYPE_SPACEBAR = 6;
    public static final int BACKGROUND_TYPE_DELETE = 7;
    public static final int BACKGROUND_TYPE_SYMBOL = 8;
    public static final int BACKGROUND_TYPE_EMOJI = 9;

    private int mCode;
    private String mLabel;
    private String mHintLabel;
    private String mOutputText;
    private String mIconName;
    private String mSoundResources;
    private int mBackgroundType = BACKGROUND_TYPE_NORMAL;
    private boolean mAltCodeWhileTyping;
    private boolean mPressed;
    private int mRowIndex;

    protected final Rect mHitBox = new Rect();
    protected int mX;
    protected int mY;
    protected int mWidth;
    protected int mHeight;
    protected int mVisualInsetsLeft;
    protected int mVisualInsetsTop;
    protected int mVisualInsetsRight;
    protected int mVisualInsetsBottom;

    public Key(String label, String hintLabel, int code, String outputText, String moreKeys,
               int width, int height, int x, int y, int edgeFlags, int gap, int row, int column) {
        mLabel = label;
        mHintLabel = hintLabel;
        mCode = code;
        mOutputText = outputText;
        mRowIndex = row;
        mHitBox.set(x, y, x + width, y + height);
        mX = x + gap / 2;
        mY = y;
        mWidth = width - gap;
        mHeight = height;
    }

    /**
     * A key parsed from a keyboard XML: attributes missing on the key come from its key style.
     * The key takes the row's current position and moves the row on by its width.
     */
    public Key(String label, TypedArray keyAttrs, KeyStyle keyStyle, KeyboardParams params, KeyboardRow row) {
        mLabel = label != null ? label : keyStyle.getString(keyAttrs, R.styleable.Keyboard_Key_kbdLabel);
        if (mLabel == null) {
            mLabel = "";
        }
        mHintLabel = keyStyle.getString(keyAttrs, R.styleable.Keyboard_Key_kbdHintLabel);
        mOutputText = keyStyle.getString(keyAttrs, R.styleable.Keyboard_Key_kbdOutputText);
        mIconName = keyStyle.getString(keyAttrs, R.styleable.Keyboard_Key_kbdKeyIcon);
        mSoundResources = keyStyle.getString(keyAttrs, R.styleable.Keyboard_Key_kbdKeySound);
        mBackgroundType = keyStyle.getInt(keyAttrs, R.styleable.Keyboard_Key_kbdKeyBackgroundType,
                BACKGROUND_TYPE_NORMAL);
        mAltCodeWhileTyping = keyStyle.getBoolean(keyAttrs, R.styleable.Keyboard_Key_kbdAltCodeWhileTyping, false);
        int code = keyStyle.getInt(keyAttrs, R.styleable.Keyboard_Key_kbdCode, Integer.MIN_VALUE);
        if (code == Integer.MIN_VALUE) {
            // Without a code the key types its label's (or output text's) first character.
            if (!TextUtils.isEmpty(mLabel) && mLabel.codePointCount(0, mLabel.length()) == 1) {
                code = mLabel.codePointAt(0);
            } else if (!TextUtils.isEmpty(mOutputText)) {
                code = -4;
            } else {
                code = -15;
            }
        }
        if (params.shifted && code > 0 && Character.isLetter(code)) {
            code = Character.toUpperCase(code);
            mLabel = mLabel.toUpperCase(params.locale);
        }
        mCode = code;

        final int keyWidth = row.getKeyWidth(keyAttrs);
        final int x = row.getXPos();
        final int y = row.getY();
        final int rowHeight = row.getRowHeight();
        mRowIndex = row.getIndex();
        mHitBox.set(x, y, x + keyWidth, y + rowHeight);
        mX = x + params.horizontalGap / 2;
        mY = y;
        mWidth = keyWidth - params.horizontalGap;
        mHeight = rowHeight - params.verticalGap;
        row.advance(keyWidth);
    }

    public int getCode() {
        return mCode;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getHintLabel() {
        return mHintLabel;
    }

    public String getOutputText() {
        return mOutputText;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public Rect getHitBox() {
        return mHitBox;
    }

    public int getRowIndex() {
        return mRowIndex;
    }

    public int getKeyBackgroundType() {
        return mBackgroundType;
    }

    public String getSoundResources() {
        return mSoundResources;
    }

    public boolean altCodeWhileTyping() {
        return mAltCodeWhileTyping;
    }

    /** The keys of the shipped layouts are all enabled. */
    public boolean isEnabled() {
        return true;
    }

    public boolean isPressed() {
        return mPressed;
    }

    public void onPressed() {
        mPressed = true;
    }

    public void onReleased() {
        mPressed = false;
    }

    public boolean isOnKey(int x, int y) {
        return mHitBox.left <= x && x < mHitBox.right && mHitBox.top <= y && y < mHitBox.bottom;
    }

    /** Squared distance from the point to the nearest edge of the drawn key; 0 inside the key. */
    public int squaredDistanceToEdge(int x, int y) {
        final int left = mX;
        final int right = left + mWidth;
        final int top = mY;
        final int bottom = top + mHeight;
        final int edgeX = x < left ? left : (x > right ? right : x);
        final int edgeY = y < top ? top : (y > bottom ? bottom : y);
        final int dx = x - edgeX;
        final int dy = y - edgeY;
        return dx * dx + dy * dy;
    }

    public int getDrawX() {
        return mX + mVisualInsetsLeft;
    }

    public int getDrawY() {
        return mY + mVisualInsetsTop;
    }

    public int getDrawWidth() {
        return mWidth - mVisualInsetsLeft - mVisualInsetsRight;
    }

    public int getDrawHeight() {
        return mHeight - mVisualInsetsTop - mVisualInsetsBottom;
    }

    /**
     * Picks the background for this key from the view's backgrounds, by background type. A type
     * whose own background is missing falls back to the functional one, then to the plain one.
     */
    public Drawable selectBackgroundDrawable(Drawable keyBackground, Drawable functionalKeyBackground,
                                             Drawable spacebarBackground, Drawable enterKeyBackground,
                                             Drawable shiftKeyBackground, Drawable deleteKeyBackground,
                                             Drawable symbolKeyBackground, Drawable emojiKeyBackground) {
        Drawable d;
        switch (mBackgroundType) {
            case BACKGROUND_TYPE_EMPTY:
                return null;
            case BACKGROUND_TYPE_NORMAL:
                return keyBackground;
            case BACKGROUND_TYPE_STICKY_OFF:
            case BACKGROUND_TYPE_STICKY_ON:
                d = shiftKeyBackground;
                break;
            case BACKGROUND_TYPE_ACTION:
                d = enterKeyBackground;
                break;
            case BACKGROUND_TYPE_SPACEBAR:
                d = spacebarBackground;
                break;
            case BACKGROUND_TYPE_DELETE:
                d = deleteKeyBackground;
                break;
            case BACKGROUND_TYPE_SYMBOL:
                d = symbolKeyBackground;
                break;
            case BACKGROUND_TYPE_EMOJI:
                d = emojiKeyBackground;
                break;
            default:
                d = null;
                break;
        }
        if (d == null) {
            d = functionalKeyBackground;
        }
        return d != null ? d : keyBackground;
    }

    /** The theme's drawable named by the key's icon attribute, or null to draw the label. */
    public Drawable getIcon(SkinTheme theme, int alpha) {
        if (theme == null || TextUtils.isEmpty(mIconName)) {
            return null;
        }
        Drawable icon = theme.getDrawable("keyboard", mIconName);
        if (icon != null) {
            icon.setAlpha(alpha);
        }
        return icon;
    }

    public boolean isShowIcon() {
        return !TextUtils.isEmpty(mIconName);
    }

    public boolean isColorFilter() {
        return true;
    }

    /**
     * Lets the key take the keyboard's theme (KeyboardLayout.applyTheme). The base key draws with
     * the view's backgrounds and its own texts, so it only clears its visual insets; subclasses
     * adjust their look here.
     */
    public void update(KeyboardLayout keyboard, Drawable keyBackgroundDrawable, Drawable touchFeedbackDrawable,
                       String keyHelpText, String keyLabelText, String keyShiftLabelText, String keyMoreLabelText,
                       String keyLongPressLabelText, String actionKeyText, String keyMoreLabelNumText,
                       String keyMoreLabelSymbolText) {
        mVisualInsetsLeft = mVisualInsetsTop = mVisualInsetsRight = mVisualInsetsBottom = 0;
    }

    @Override
    public String toString() {
        return "Key{" + mLabel + " code=" + mCode + " " + mHitBox + "}";
    }
}
