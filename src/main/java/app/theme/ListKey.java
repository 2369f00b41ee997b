/*
 * A keyboard Key used as one entry of a canvas list, adding how many grid columns it spans and a
 * background color. Layout code places it through setBounds or setHitBox, and both keep the
 * inherited mX, mY, mWidth and mHeight in step with the hit box that touch tests read.
 */
package app.theme;

import android.graphics.Rect;

import com.android.inputmethod.keyboard.Key;

public class ListKey extends Key {

    private int span = 1;
    private int color;

    public ListKey(String label, String hintLabel,
                   int code, String outputText, String moreKeys,
                   int width, int height, int x, int y,
                   int edgeFlags, int gap, int row, int column) {

        super(label, hintLabel, code, outputText, moreKeys, width, height, x, y, edgeFlags, gap, row, column);
    }

    /**
     * Label-only keys start with code Integer.MAX_VALUE and width and height -1; their real
     * geometry comes later from the list's layout.
     */
    public ListKey(String label, int span) {
        this(label, "", Integer.MAX_VALUE, "", "", -1, -1, 0, 0, 0, 0, 0, 0);
        this.span = span;
    }

    public ListKey(String label) {
        this(label, 1);
    }

    public void setHitBox(Rect rect) {
        // Copies into the existing hit box, so the caller's Rect is not kept.
        mHitBox.set(rect);
        mX = mHitBox.left;
        mY = mHitBox.top;
        mWidth = mHitBox.right - mHitBox.left;
        mHeight = mHitBox.bottom - mHitBox.top;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        mHitBox.set(left, top, right, bottom);

        mX = mHitBox.left;
        mY = mHitBox.top;
        mWidth = mHitBox.right - mHitBox.left;
        mHeight = mHitBox.bottom - mHitBox.top;
    }

    /**
     * Returns the live hit box, so changes to it move the key.
     */
    public Rect getHitBox() {
        return mHitBox;
    }

    public int getSpan() {
        return span;
    }

    public int getColor() {
        return color;
    }
}
