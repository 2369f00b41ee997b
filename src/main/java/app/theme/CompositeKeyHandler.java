/*
 * Fans key events out to a list of row-switch handlers. Press and release go to every handler,
 * while consume stops at the first handler that claims the code. Each handler receives the
 * composite's callback at the moment it is added.
 */
package app.theme;

import java.util.ArrayList;
import java.util.List;

public class CompositeKeyHandler implements RowSwitchKeyHandler {
    private static final String TAG = CompositeKeyHandler.class.getSimpleName();
    private List<RowSwitchKeyHandler> handlers = new ArrayList<>();
    private RowSwitchKeyHandler.Callback callback;

    public CompositeKeyHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setCallback(RowSwitchKeyHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * The callback is copied in at add time, so a later setCallback on the composite does not
     * reach handlers already added.
     */
    public void addHandler(RowSwitchKeyHandler handler) {
        handler.setCallback(callback);
        handlers.add(handler);
    }

    @Override
    public void onKeyPress(int code) {
        for (RowSwitchKeyHandler handler : handlers) {
            handler.onKeyPress(code);
        }
    }

    @Override
    public boolean consume(int code) {
        // Handlers are asked in insertion order, and later ones are not queried once one returns
        // true.
        for (RowSwitchKeyHandler handler : handlers) {
            if (handler.consume(code)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onKeyRelease(int code) {
        for (RowSwitchKeyHandler handler : handlers) {
            handler.onKeyRelease(code);
        }
    }
}
