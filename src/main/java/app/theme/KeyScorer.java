package app.theme;

import android.graphics.Rect;

import com.android.inputmethod.keyboard.Key;

/**
 * Scores how likely a touch meant a key (CorrectingKeyDetector), and remembers the last touch and
 * the key chosen for it.
 */
public class KeyScorer {
    private Key lastKey;
    private int lastX = -1;
    private int lastY = -1;

    public KeyScorer() {
    }

    public boolean isSameTouch(int x, int y) {
        return x == lastX && y == lastY;
    }

    public Key getLastKey() {
        return lastKey;
    }

    public void setLastKey(Key key) {
        lastKey = key;
    }

    public void setLastX(int x) {
        lastX = x;
    }

    public void setLastY(int y) {
        lastY = y;
    }

    /**
     * A Gaussian of the distance from the key's centre, measured in key widths and heights: 1 at
     * the centre, about 0.6 at the key's edge.
     */
    public double distanceScore(Key key, int x, int y) {
        final double width = Math.max(1, key.getWidth());
        final double height = Math.max(1, key.getHeight());
        final double dx = (x - (key.getX() + width / 2)) / width;
        final double dy = (y - (key.getY() + height / 2)) / height;
        return Math.exp(-2 * (dx * dx + dy * dy));
    }

    /**
     * The weight of the key's letter after the previous letter. No letter-pair statistics ship
     * with the app, so every letter weighs the same.
     */
    public double letterScore(String prevLetter, Key key) {
        return 1.0;
    }

    /** Whether the point lies in the part of the rect scaled by ratio around its centre. */
    public static boolean isNearCenter(Rect rect, int x, int y, float ratio) {
        final float halfWidth = rect.width() * ratio / 2;
        final float halfHeight = rect.height() * ratio / 2;
        return Math.abs(x - rect.exactCenterX()) <= halfWidth && Math.abs(y - rect.exactCenterY()) <= halfHeight;
    }
}
