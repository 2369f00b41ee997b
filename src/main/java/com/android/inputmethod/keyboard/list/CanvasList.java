/*
 * Contract for a list drawn directly on a Canvas. Implementations measure themselves, draw with a
 * Paint supplied by the caller, handle touches inside getRegion, and report chosen keys through
 * KeyReleaseListener for selection and KeyPressListener for holds. Nested helpers carry styling
 * data. ArgbColor splits a color so its alpha can change alone. Attribute holds text, hint, border
 * and background settings, filled by its static apply methods. SelectMode and Direction name
 * click-versus-hold selection and list orientation.
 */
package com.android.inputmethod.keyboard.list;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.baidu.simeji.IMEManager;

import app.theme.CodePoints;
import java.util.List;

import app.theme.ListKey;

public interface CanvasList {

    /**
     * Both thresholds are read from IMEManager.app when the interface is first initialized, so
     * that context must exist before any implementation or either field is used. Both values are
     * in pixels, scaled for the screen density.
     */
    int minFlingVelocity = ViewConfiguration.get(IMEManager.app).getScaledMinimumFlingVelocity();
    int touchSlop = ViewConfiguration.get(IMEManager.app).getScaledTouchSlop();

    void measure();

    void draw(Canvas canvas, Paint p);

    boolean onTouchEvent(MotionEvent motionEvent);

    Rect getRegion();

    void setItems(List<ListKey> items);

    void setSelectMode(SelectMode selectMode);

    void setSelectedIndex(int idx);

    boolean isTouching();

    /**
     * Selection is reported through KeyReleaseListener, while setHoldListener below takes a
     * KeyPressListener. Both interfaces have the same signature, so the two roles can't be told
     * apart by the method alone.
     */
    void setSelectListener(KeyReleaseListener listener);

    void setHoldListener(KeyPressListener listener);

    /**
     * Keeps the ARGB channels of a color so the alpha can be changed on its own.
     */
    class ArgbColor {
        private int alpha;
        private int red;
        private int green;
        private int blue;

        public ArgbColor(int color) {
            setColor(color);
        }

        public void setColor(int color) {
            // Shifts bind tighter than &, so each channel is (color >> n) & 0xff; the mask also
            // strips the sign bits that >> 24 carries in. For example, 0x80FF4020 gives alpha 128,
            // red 255, green 64 and blue 32.
            red = color >> 16 & 0xff;
            green = color >> 8 & 0xff;
            blue = color & 0xff;
            alpha = color >> 24 & 0xff;
        }

        public int getAlpha() {
            return alpha;
        }

        /**
         * Only alpha is replaced. getColor recombines it with the red, green and blue stored by
         * the last setColor.
         */
        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        public int getColor() {
            return Color.argb(alpha, red, green, blue);
        }
    }

    enum SelectMode {
        CLICK, HOLD
    }

    enum Direction  {
        VERTICAL, HORIZONTAL
    }

    class Attribute {


        public int selectedStyle;
        public int paddingLeft;
        public int paddingRight;
        public int paddingBottom;
        public int textSize;
        public boolean bold;
        public boolean italic;
        public int width;
        public int height;
        public int gravity;

        public float lineSpacing;
        public float letterSpacing;
        public int color;
        public Typeface typeface;
        public Drawable background;
        public boolean shadowEnabled;
        public float scaleY;
        public float scaleX;
        public int strokeWidth;
        public int strokeColor;
        public BorderStyle borderStyle;

        public int iconX;
        public int iconY;

        public int offsetTop;
        public int alignment;

        public int hintColor;
        public int hintAlpha;
        public int hintSize;
        public int hintOffsetX;
        public int hintOffsetY;

        public int radius;
        public int rowLineColor;
        /** Stroke width of the row lines. */
        public float textColor;
        public int firstValue;
        public int secondValue;
        public int tintColor;

        /**
         * A null attribute is a no-op. size is written to width, strokeWidth and textSize alike.
         * The other arguments go to the fields of the same name.
         */
        public static void applyBackground(Attribute attribute, Drawable background, int iconX, int iconY, int radius, int size, int strokeColor) {
            if (attribute == null) {
                return;
            }
            attribute.background = background;
            attribute.width = size;
            attribute.strokeWidth = size;
            attribute.strokeColor = strokeColor;
            attribute.iconX = iconX;
            attribute.iconY = iconY;
            attribute.textSize = size;
            attribute.radius = radius;

        }

        /**
         * A null attribute is a no-op. The textColor argument is stored in height, color and
         * tintColor. firstValue and secondValue are the two results that select chooses between.
         */
        public static void applyTextParams(Attribute attribute, int firstValue, int secondValue, int textColor, int hintOffsetX, int hintOffsetY, int selectedStyle, int hintSize, int hintColor, int hintAlpha) {
            if (attribute == null) {
                return;
            }
            attribute.height = textColor;
            attribute.color = textColor;
            attribute.selectedStyle = selectedStyle;
            attribute.hintColor = hintColor;
            attribute.hintSize = hintSize;
            attribute.hintAlpha = hintAlpha;
            attribute.firstValue = firstValue;
            attribute.secondValue = secondValue;
            attribute.tintColor = textColor;
            attribute.hintOffsetX = hintOffsetX;
            attribute.hintOffsetY = hintOffsetY;

        }

        /**
         * Returns firstValue when CodePoints.getType reports type 1 for the code point, and
         * secondValue for any other type. Unlike the apply methods it has no null guard, so a null
         * defaultAttribute throws NullPointerException.
         */
        public static int select(String codePoint, Attribute defaultAttribute) {
            int type = CodePoints.getType(codePoint);
            if (type == 1) {
                return defaultAttribute.firstValue;
            } else {
                return defaultAttribute.secondValue;
            }
        }

        public static enum BorderStyle {
            FULL, SIMPLE, NONE
        }

    }

    public interface KeyPressListener {
        void onKeyEvent(int eventType, ListKey key);
    }

    public interface KeyReleaseListener {
        void onKeyEvent(int eventType, ListKey key);
    }
}
