package app.theme;

import com.android.inputmethod.keyboard.Key;

/**
 * Finds the key under a touch. Touch coordinates are view coordinates; the correction set with
 * the keyboard turns them into keyboard coordinates (the view's padding).
 */
public class BaseKeyDetector {
    private final float keyHysteresisDistance;
    private final float keyHysteresisDistanceForSlidingModifier;
    private KeyboardLayout keyboard;
    private int correctionX;
    private int correctionY;

    public BaseKeyDetector(float keyHysteresisDistance, float keyHysteresisDistanceForSlidingModifier) {
        this.keyHysteresisDistance = keyHysteresisDistance;
        this.keyHysteresisDistanceForSlidingModifier = keyHysteresisDistanceForSlidingModifier;
    }

    public void setKeyboard(KeyboardLayout keyboard, float correctionX, float correctionY) {
        this.keyboard = keyboard;
        this.correctionX = (int) correctionX;
        this.correctionY = (int) correctionY;
    }

    public KeyboardLayout getKeyboard() {
        return keyboard;
    }

    public int getTouchX(int x) {
        return x + correctionX;
    }

    public int getTouchY(int y) {
        return y + correctionY;
    }

    /** How far (px) a touch may move off its key before it counts as on another key. */
    public float getKeyHysteresisDistance(boolean slidingModifier) {
        return slidingModifier ? keyHysteresisDistanceForSlidingModifier : keyHysteresisDistance;
    }

    /** The key whose hit box holds the point, the nearest one where boxes overlap; null if none. */
    public Key getKeyAt(int x, int y) {
        if (keyboard == null) {
            return null;
        }
        final int touchX = getTouchX(x);
        final int touchY = getTouchY(y);
        Key result = null;
        int minDistance = Integer.MAX_VALUE;
        for (Key key : keyboard.getNearestKeys(touchX, touchY)) {
            if (!key.isOnKey(touchX, touchY)) {
                continue;
            }
            int distance = key.squaredDistanceToEdge(touchX, touchY);
            if (distance < minDistance) {
                minDistance = distance;
                result = key;
            }
        }
        return result;
    }
}
