package app.theme;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.MainKeyboardView;

import java.util.ArrayList;

/**
 * Follows one pointer (finger) over a keyboard view and turns it into key actions for the main
 * keyboard view's listener: onPressKey on the way down, onCodeInput (or onTextInput for a key
 * with output text) and then onReleaseKey on the way up. Sliding onto another key releases the
 * first one and presses the new one; holding delete repeats it.
 */
public class PointerTracker {
    private static final int CODE_DELETE = -5;
    private static final int CODE_OUTPUT_TEXT = -4;

    /** The view that draws the keys a tracker touches: its previews and redraws. */
    public interface PointerTrackerListener {
        void showKeyPreview(Key key);

        void hideKeyPreview(Key key);

        /** The touched key's position in view coordinates (for tap effects). */
        void handleKeyPosition(int keyX, int keyY);

        void invalidateKey(Key key);
    }

    private static final ArrayList<PointerTracker> trackers = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private BaseKeyDetector keyDetector;
    private MainKeyboardView keyboardView;
    private PointerTrackerListener drawingListener;
    private Key currentKey;
    private int lastX;
    private int lastY;
    private boolean tracking;
    private boolean sliding;
    private int repeatCount;
    private final Runnable repeatKey = new Runnable() {
        @Override
        public void run() {
            if (currentKey == null || keyboardView == null) {
                return;
            }
            repeatCount++;
            final InputController listener = keyboardView.getKeyboardActionListener();
            final int code = currentKey.getCode();
            listener.onPressKey(code, repeatCount, true);
            listener.onCodeInput(code, lastX, lastY, false);
            handler.postDelayed(this, keyboardView.getKeyRepeatInterval());
        }
    };

    private PointerTracker() {
    }

    public static PointerTracker getPointerTracker(int pointerId) {
        synchronized (trackers) {
            while (trackers.size() <= pointerId) {
                trackers.add(new PointerTracker());
            }
            return trackers.get(pointerId);
        }
    }

    public static int getActivePointerCount() {
        int count = 0;
        synchronized (trackers) {
            for (PointerTracker tracker : trackers) {
                if (tracker.tracking) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Whether any pointer has slid from the key it went down on to another key. */
    public static boolean isAnyInSlidingKeyInput() {
        synchronized (trackers) {
            for (PointerTracker tracker : trackers) {
                if (tracker.tracking && tracker.sliding) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Drops every touch in progress without typing anything. */
    public static void cancelAllPointerTrackers() {
        synchronized (trackers) {
            for (PointerTracker tracker : trackers) {
                tracker.cancel();
            }
        }
    }

    public boolean isTracking() {
        return tracking;
    }

    /**
     * Handles the event's part for this tracker's pointer (for a move: every pointer's). keyboardView
     * is the main keyboard view, whose listener gets the key actions; drawingListener is the view the
     * touch is on.
     */
    public void processMotionEvent(MotionEvent me, BaseKeyDetector keyDetector, MainKeyboardView keyboardView,
                                   PointerTrackerListener drawingListener) {
        this.keyDetector = keyDetector;
        this.keyboardView = keyboardView;
        this.drawingListener = drawingListener;
        final int index = me.getActionIndex();
        final int x = (int) me.getX(index);
        final int y = (int) me.getY(index);
        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onDown(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                onUp(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < me.getPointerCount(); i++) {
                    PointerTracker tracker = getPointerTracker(me.getPointerId(i));
                    tracker.keyDetector = keyDetector;
                    tracker.keyboardView = keyboardView;
                    tracker.drawingListener = drawingListener;
                    tracker.onMove((int) me.getX(i), (int) me.getY(i));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelAllPointerTrackers();
                break;
            default:
                break;
        }
    }

    private InputController listener() {
        InputController listener = keyboardView != null ? keyboardView.getKeyboardActionListener() : null;
        return listener != null ? listener : InputController.EMPTY_LISTENER;
    }

    private void onDown(int x, int y) {
        tracking = true;
        sliding = false;
        repeatCount = 0;
        lastX = x;
        lastY = y;
        Key key = keyDetector != null ? keyDetector.getKeyAt(x, y) : null;
        pressKey(key, getActivePointerCount() == 1);
    }

    private void pressKey(Key key, boolean isSinglePointer) {
        currentKey = key;
        if (key == null) {
            return;
        }
        key.onPressed();
        drawingListener.invalidateKey(key);
        drawingListener.showKeyPreview(key);
        drawingListener.handleKeyPosition(key.getX() + key.getWidth() / 2, key.getY() + key.getHeight() / 2);
        listener().onPressKey(key.getCode(), 0, isSinglePointer);
        if (key.getCode() == CODE_DELETE && keyboardView != null) {
            handler.postDelayed(repeatKey, keyboardView.getKeyRepeatStartTimeout());
        }
    }

    private void releaseKey(Key key, boolean withSliding) {
        handler.removeCallbacks(repeatKey);
        key.onReleased();
        drawingListener.hideKeyPreview(key);
        drawingListener.invalidateKey(key);
        listener().onReleaseKey(key.getCode(), withSliding);
    }

    private void onMove(int x, int y) {
        if (!tracking) {
            return;
        }
        lastX = x;
        lastY = y;
        Key key = keyDetector != null ? keyDetector.getKeyAt(x, y) : null;
        if (key == null || key == currentKey) {
            return;
        }
        if (currentKey != null && key.getCode() == currentKey.getCode()
                && key.getHitBox().equals(currentKey.getHitBox())) {
            // The same key of a keyboard shown meanwhile (shift or symbols went down): keep pressing it.
            currentKey.onReleased();
            key.onPressed();
            currentKey = key;
            return;
        }
        if (currentKey != null) {
            releaseKey(currentKey, true);
        }
        sliding = true;
        repeatCount = 0;
        pressKey(key, getActivePointerCount() == 1);
    }

    private void onUp(int x, int y) {
        if (!tracking) {
            return;
        }
        tracking = false;
        Key key = currentKey;
        currentKey = null;
        if (key == null) {
            return;
        }
        handler.removeCallbacks(repeatKey);
        // A repeated key has already typed while held.
        if (repeatCount == 0) {
            final InputController listener = listener();
            final String outputText = key.getOutputText();
            if (key.getCode() == CODE_OUTPUT_TEXT && outputText != null) {
                listener.onTextInput(outputText);
            } else {
                listener.onCodeInput(key.getCode(), x, y, false);
            }
        }
        releaseKey(key, false);
        if (sliding) {
            listener().onFinishSlidingInput();
            sliding = false;
        }
    }

    private void cancel() {
        handler.removeCallbacks(repeatKey);
        if (tracking && currentKey != null) {
            currentKey.onReleased();
            if (drawingListener != null) {
                drawingListener.hideKeyPreview(currentKey);
                drawingListener.invalidateKey(currentKey);
            }
        }
        currentKey = null;
        tracking = false;
        sliding = false;
    }
}
