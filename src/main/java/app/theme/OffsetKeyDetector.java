/*
 * Adjusts key lookup for touches just below the keyboard. When downMissEnabled is 0, a touch lower
 * than the layout height plus 2 is moved up by 2 and matched against nearby keys that contain it;
 * every other touch goes to the base detector. setLayout must run before getKeyAt, since it sets
 * both the height and the mode.
 */
package app.theme;

import com.android.inputmethod.keyboard.Key;

import java.util.List;

public class OffsetKeyDetector extends BaseKeyDetector {
    private boolean offsetEnabled;
    private int keyboardHeight;
    private int verticalOffset;

    public OffsetKeyDetector(float keyWidth, float fullHeight) {
        super(keyWidth, fullHeight);
    }

    public void setLayout(KeyboardLayout layout, float offsetX, float offsetY, int downMissEnabled) {
        super.setKeyboard(layout, offsetX, offsetY);
        keyboardHeight = layout.height;
        offsetEnabled = 0 == downMissEnabled;
        // only one mode use verticalOffset
        verticalOffset = offsetEnabled ? 2 : 0;
    }

    // overwrite for line change correct
    @Override
    public Key getKeyAt(int x, int y) {
        Key key = null;
        // With a height of 300 the threshold is 302, so y 305 is searched at 303 while y 301 uses
        // the base lookup. The clamp keeps the search coordinate from going below 0.
        if (offsetEnabled && y > (keyboardHeight + verticalOffset)) {
            int yy = y - verticalOffset;
            key = findNearestKey(x, yy > 0 ? yy : 0);
        } else {
            key = super.getKeyAt(x, y);
        }
        return key;
    }

    // overwrite for line change correct
    private Key findNearestKey(int xm, int ym) {
        Key result = null;
        KeyboardLayout layout = getKeyboard();
        if (layout != null) {
            // scale x,y
            int x = getTouchX(xm);
            int y = getTouchY(ym);
            int lowestForCase3 = Integer.MAX_VALUE;
            List<Key> keys = layout.getNearestKeys(x, y);
            for (Key key : keys) {
                if (key.isOnKey(x, y)) {
                    // squared distance from the touch point to the key edge
                    int squaredDistanceToKeyEdge = key.squaredDistanceToEdge(x, y);
                    if (squaredDistanceToKeyEdge > lowestForCase3) {
                        continue;
                    }
                    if (result == null) {
                        result = key;
                        lowestForCase3 = squaredDistanceToKeyEdge;
                        continue;
                    }
                    // Larger distances were skipped above, so the code comparison only decides
                    // ties, and at equal distance the key with the larger code wins. The result
                    // stays null when no nearby key contains the point.
                    if ((squaredDistanceToKeyEdge < lowestForCase3) ||
                            key.getCode() > result.getCode()) {
                        result = key;
                        lowestForCase3 = squaredDistanceToKeyEdge;
                    }
                }
            }
        }
        return result;
    }

}
