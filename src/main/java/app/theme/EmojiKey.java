/*
 * Keyboard key that shows one of the recently used emojis instead of a text label. It draws no
 * background, takes its icon from EmojiManager by its key code and turns off color filtering.
 * After each update it sets top and bottom visual insets to 16% of the key height. drawIcon scales
 * the icon to fit the draw area, enlarges it slightly while pressed, and centers it.
 */
package app.theme;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.Key;

public class EmojiKey extends Key {
    private int iconInset;

    public EmojiKey(String label, TypedArray keyAttrs, KeyStyle keyStyle, KeyboardParams params, KeyboardRow row) {
        super(label, keyAttrs, keyStyle, params, row);
        // Computed once from the height at construction; a key 100 pixels tall gets 16-pixel
        // insets.
        iconInset = (int) (getHeight() * 0.16F);
    }

    @Override
    public Drawable selectBackgroundDrawable(Drawable keyBackground, Drawable keyActionBackground, Drawable functionalKeyBackground, Drawable spacebarBackground, Drawable spacebarActionBackground, Drawable actionKeyBackground, Drawable pinBackground, Drawable pinActionBackground) {
        return null;
    }

    @Override
    public Drawable getIcon(SkinTheme iconSet, int alpha) {
        // Returns null when the code has no emoji slot or when no recent list has been cached yet.
        EmojiManager.EmojiEntry entry = EmojiManager.getEmoji(getCode());
        return entry == null ? null : entry.icon;
    }

    @Override
    public boolean isShowIcon() {
        return true;
    }

    @Override
    public boolean isColorFilter() {
        return false;
    }

    @Override
    public void update(KeyboardLayout keyboard, Drawable keyBackgroundDrawable, Drawable touchFeedbackDrawable, String keyHelpTex, String keyLabelText, String keyShiftLabelText, String keyMoreLabelText, String keyLongPressLabelText, String actionKeyText, String keyMoreLabelNumText, String keyMoreLabelSymbolText) {
        super.update(keyboard, keyBackgroundDrawable, touchFeedbackDrawable, keyHelpTex, keyLabelText, keyShiftLabelText, keyMoreLabelText, keyLongPressLabelText, actionKeyText, keyMoreLabelNumText, keyMoreLabelSymbolText);
        // Set after super.update so these insets replace whatever the parent update assigned.
        mVisualInsetsLeft = 0;
        mVisualInsetsTop = iconInset;
        mVisualInsetsRight = 0;
        mVisualInsetsBottom = iconInset;
    }

    public void drawIcon(Canvas canvas, Drawable icon) {
        final int keyDrawWidth = getDrawWidth();
        final int keyDrawHeight = getDrawHeight();
        int iconWidth = icon.getIntrinsicWidth();
        int iconHeight = icon.getIntrinsicHeight();
        float scale;
        // The cross-multiplied aspect comparison avoids division: a 100x50 icon in an 80x80 area
        // is wider (100*80 > 50*80), so width limits the scale to 0.8, giving 80x40.
        if (iconWidth * keyDrawHeight > iconHeight * keyDrawWidth) {
            scale = (float) keyDrawWidth / iconWidth;
        } else {
            scale = (float) keyDrawHeight / iconHeight;
        }
        if (isPressed()) {
            scale = 1.08F * scale;
        }
        float w = iconWidth * scale;
        float h = iconHeight * scale;
        // Centers the scaled icon; the 80x40 example gets offset (0, 20). The canvas is translated
        // back afterwards so later drawing on it is not shifted.
        float x = (keyDrawWidth - w) * 0.5F;
        float y = (keyDrawHeight - h) * 0.5F;
        canvas.translate(x, y);
        icon.setBounds(0, 0, (int) w, (int) h);
        icon.draw(canvas);
        canvas.translate(-x, -y);
    }
}
