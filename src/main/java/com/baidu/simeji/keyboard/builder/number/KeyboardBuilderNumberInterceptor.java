/*
 * Routes key events to registered number processors, looked up either by integer key code or by
 * key text, and lets each matched processor act once. Registering a processor hands it the
 * callback given to the constructor. Both intercept methods answer false while disabled, and
 * resetHandled, which also acts only while enabled, must run before a handled processor can
 * intercept again.
 */
package com.baidu.simeji.keyboard.builder.number;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.theme.NumberCallback;
import app.theme.NumberInterceptor;
import app.theme.NumberKeyInterceptor;
import app.theme.NumberOperator;

public class KeyboardBuilderNumberInterceptor {
    private static final String tag = KeyboardBuilderNumberInterceptor.class.getSimpleName();
    private boolean enabled;
    private SparseArray<NumberKeyInterceptor> intKeyProcessors = new SparseArray<>();
    private List<NumberInterceptor> handledItems = new ArrayList<>();
    private Map<String, NumberOperator> stringKeyProcessors =
            new HashMap<>();
    private NumberCallback environment;

    public KeyboardBuilderNumberInterceptor(NumberCallback environment) {
        this.environment = environment;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean interceptKeyCode(int primary) {
        // SparseArray.get returns null for an unregistered code, and interceptItem treats null as
        // not intercepted.
        return enabled && interceptItem(intKeyProcessors.get(primary));
    }

    public boolean interceptKeyName(String name) {
        return enabled && interceptItem(stringKeyProcessors.get(name));
    }

    // Each item intercepts at most once until the handled list is reset.
    private boolean interceptItem(NumberInterceptor item) {
        if (null != item && !handledItems.contains(item)) {
            // The item is marked handled before intercept runs, so it is skipped on later calls
            // even when intercept returned false.
            handledItems.add(item);
            return item.intercept();
        }
        return false;
    }

    public void resetHandled() {
        if (enabled) {
            handledItems.clear();
        }
    }

    public void registerIntProcessor(NumberKeyInterceptor processor) {
        processor.setListener(environment);
        // A later processor with the same primary code replaces the earlier one, and the same
        // holds for text keys below.
        intKeyProcessors.put(processor.getPrimary(), processor);
    }

    public synchronized void registerStringProcessor(NumberOperator processor) {
        processor.setListener(environment);
        stringKeyProcessors.put(processor.getText(), processor);
    }

    public enum Operation {Add, Del}
}
