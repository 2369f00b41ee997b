/*
 * Keyboard settings built through ConfigBuilder, plus a few mutable per-instance flags. Callers
 * chain ConfigBuilder setters and call build(), which copies each builder field once. The public
 * final fields cannot be reassigned afterwards, while handled and completed can only go from false
 * to true, and the callback can be replaced at any time.
 */
package app.theme;

import com.android.inputmethod.keyboard.ProximityInfo;

public class KeyboardConfig {
    public final int width;
    public final int height;
    public final KeyboardMode.Mode mode;
    public final ProximityInfo proximityInfo;
    public final DictionaryConfig suggestOptions;
    public final SuggestionSettings extras;
    public final boolean gestureEnabled;
    public final Composer settings;

    /**
     * One-way flags: their setters only ever set true, so nothing on an instance clears them
     * again.
     */
    private boolean handled;
    private boolean completed;
    /**
     * Copied from the builder like the final fields, but kept private and read through
     * isEnabled().
     */
    private boolean enabled;
    private KeyboardCallback callback;

    /**
     * Private so instances come only from ConfigBuilder.build(); builder fields that were never
     * set arrive as null, zero or false.
     */
    private KeyboardConfig(ConfigBuilder builder) {
        mode = builder.mode;
        width = builder.width;
        height = builder.height;
        proximityInfo = builder.proximityInfo;
        suggestOptions = builder.suggestOptions;
        extras = builder.extras;
        gestureEnabled = builder.gestureEnabled;
        settings = builder.settings;
        enabled = builder.enabled;
    }

    public void setHandled() {
        handled = true;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setCompleted() {
        completed = true;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCallback(KeyboardCallback callback) {
        this.callback = callback;
    }

    public KeyboardCallback getCallback() {
        return callback;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Each setter returns the builder for chaining. build() can be called repeatedly, each time
     * giving a new config from the current values.
     */
    public static class ConfigBuilder {
        private KeyboardMode.Mode mode;
        private int width;
        private int height;
        private ProximityInfo proximityInfo;
        private DictionaryConfig suggestOptions;
        private SuggestionSettings extras;
        private boolean gestureEnabled;
        private Composer settings;
        private boolean enabled;

        public ConfigBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public ConfigBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public ConfigBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ConfigBuilder setMode(KeyboardMode.Mode mode) {
            this.mode = mode;
            return this;
        }

        public ConfigBuilder setGestureEnabled(boolean gestureEnabled) {
            this.gestureEnabled = gestureEnabled;
            return this;
        }

        public ConfigBuilder setProximityInfo(ProximityInfo proximityInfo) {
            this.proximityInfo = proximityInfo;
            return this;
        }

        public ConfigBuilder setSuggestOptions(DictionaryConfig suggestOptions) {
            this.suggestOptions = suggestOptions;
            return this;
        }

        public ConfigBuilder setSettings(Composer settings) {
            this.settings = settings;
            return this;
        }

        public ConfigBuilder setExtras(SuggestionSettings extras) {
            this.extras = extras;
            return this;
        }

        public KeyboardConfig build() {
            return new KeyboardConfig(this);
        }
    }
}
