package app.theme;

import java.util.ArrayList;
import java.util.List;

/**
 * Fans key events out to child handlers in the order they were added.
 */
public class CompositeKeyHandler implements KeyEventHandler2 {
    private static final String TAG = CompositeKeyHandler.class.getSimpleName();
    private List<KeyEventHandler2> handlers = new ArrayList<>();
    private KeyEventHandler2.Callback callback;

    public CompositeKeyHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setCallback(KeyEventHandler2.Callback callback) {
        this.callback = callback;
    }

    public void addHandler(KeyEventHandler2 handler) {
        // The callback is copied at add time. A later setCallback does not reach handlers that
        // were already added.
        handler.setCallback(callback);
        handlers.add(handler);
    }

    @Override
    public void onKeyPress(int code) {
        // Every handler sees every press, even after one of them has reacted.
        for (KeyEventHandler2 handler : handlers) {
            handler.onKeyPress(code);
        }
    }

    @Override
    public boolean consume(int code) {
        // Stops at the first handler that consumes. Handlers after it are not asked.
        for (KeyEventHandler2 handler : handlers) {
            if (handler.consume(code)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onKeyRelease(int code) {
        for (KeyEventHandler2 handler : handlers) {
            handler.onKeyRelease(code);
        }
    }
}
