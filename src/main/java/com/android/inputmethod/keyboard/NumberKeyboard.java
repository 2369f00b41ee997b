/*
 * Number-pad keyboard view built on MainKeyboardView. It restyles key backgrounds from the skin
 * theme, makes key previews taller and shifts them, and sends touches to either a touchHandler or
 * per-pointer PointerTracker objects. setTheme builds a highlight that shows only while a key is
 * pressed, reapplies the theme to the current layout and redraws. onTouchEvent chooses the touch
 * path on each event and dismisses popupPanel when a second finger lands. Styled XML attributes
 * are ignored because readAttributes is empty.
 */
package com.android.inputmethod.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.keyboard.lezhuan.R;

import app.theme.DisplayUtil;
import app.theme.InputViewController;
import app.theme.KeyPreviewParams;
import app.theme.KeyboardLayout;
import app.theme.PointerTracker;
import app.theme.SkinTheme;

public class NumberKeyboard extends MainKeyboardView implements PointerTracker.PointerTrackerListener{

    private KeyPreviewParams previewParams;
    private Context context;

    public NumberKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.MainKeyboardView_Simeji);
    }

    public NumberKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context ;
    }

    /**
     * Attach and detach go to handleAttachedToWindow and handleDetachedFromWindow without calling
     * super. The lint suppression silences the missing-super warning for both overrides.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onAttachedToWindow() {
        handleAttachedToWindow();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onDetachedFromWindow() {
        handleDetachedFromWindow();
    }

    @Override
    public void setTheme(SkinTheme theme) {
        super.setTheme(theme);
        setBackgroundDrawable(null);
        ColorStateList suggestionColorStateList = theme.getColorStateList("candidate", "suggestion_text_color");
        StateListDrawable selectorDrawable = new StateListDrawable();
        ColorDrawable drawableDef = new ColorDrawable();
        drawableDef.setAlpha(0);
        ColorDrawable drawablePress = new ColorDrawable();
        // 50 * 16777216 equals 50 << 24, so the sum adds 50 to the alpha byte of the selected
        // suggestion color. A color with alpha 0 therefore becomes a translucent highlight at
        // alpha 50 of 255. If no selected color is defined, the default 0 gives 0x32000000, a
        // faint black.
        drawablePress.setColor(50 * 16777216 + suggestionColorStateList.getColorForState(new int[]{android.R.attr.state_selected}, 0));
        // StateListDrawable uses the first state that matches, so the pressed entry must be added
        // before the enabled one. Otherwise enabled keys would never show the highlight.
        selectorDrawable.addState(new int[]{android.R.attr.state_pressed}, drawablePress);
        selectorDrawable.addState(new int[]{android.R.attr.state_enabled}, drawableDef);
        setKeyBackground(selectorDrawable);

        // keyboardCache is cleared before the theme is applied and redrawKeyboard runs, so the
        // redraw does not reuse what was cached under the old theme.
        keyboardCache = null;
        KeyboardLayout keyboard = getKeyboard();
        if (keyboard != null) {
            keyboard.applyTheme(theme, keyDrawParams);
        }
        redrawKeyboard();

    }

    @Override
    public void showKeyPreview(Key key) {
        previewParams = getKeyPreviewDrawParams();
        // These changes go to the shared preview params before super draws, so every preview is
        // placed 11 dp lower and drawn 100 dp tall.
        previewParams.offset = DisplayUtil.dpToPx(context, -11.0F);
        previewParams.setHeight(DisplayUtil.dpToPx(context, 100.0F));
        super.showKeyPreview(key);
    }

    @Override
    public void hideKeyPreview(Key key) {
        super.hideKeyPreview(key);
    }

    @Override
    protected void readAttributes(TypedArray a) {
    }

    @Override
    public void handleKeyPosition(int keyX, int keyY) {
        super.handleKeyPosition(keyX, keyY);
    }


    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Returning false with no keyboard loaded leaves the event unconsumed, so the view
        // receives no later events of that gesture.
        if (getKeyboard() == null) {
            return false;
        }
        if (touchHandler != null) {
            // Close the popup panel once a second pointer comes down
            if (me.getPointerCount() > 1 && popupPanel.isShowing()) {
                popupPanel.dismiss();
            }

            touchHandler.onTouchEvent(me, keyDetector);
        } else {
            return processMotionEvent(me);
        }

        return true;
    }

    @Override
    public boolean processMotionEvent(MotionEvent me) {
        // The tracker is looked up by the id of the pointer that caused this action, so
        // multi-touch events reach the right tracker.
        final PointerTracker tracker = PointerTracker.getPointerTracker(me.getPointerId(me.getActionIndex()));
        // Events are always forwarded outside single-touch mode. In single-touch mode, an event is
        // skipped only when its pointer isn't already tracking and exactly one pointer is active.
        // The method returns true in both cases.
        if (!isSingleTouchMode() || tracker.isTracking() || PointerTracker.getActivePointerCount() != 1) {
            tracker.processMotionEvent(me, keyDetector,
                    InputViewController.getInstance().getKeyboardView(), this);
        }
        return true;
    }

}
