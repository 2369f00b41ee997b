package app.theme;

/**
 * Switches of the Chinese keyboard that its function keys turn on and off: shift, key sound and
 * the emoji key. All start on.
 */
public class ConfigManager {

    private boolean shiftEnabled = true;
    private boolean soundEnabled = true;
    private boolean emojiEnabled = true;

    public void setShiftEnabled(boolean enabled) {
        shiftEnabled = enabled;
    }

    public boolean isShiftEnabled() {
        return shiftEnabled;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isEmojiEnabled() {
        return emojiEnabled;
    }
}
