package app.theme;

import com.baidu.simeji.SimejiIME;

/**
 * Keyboard preferences read by the service.
 */
public final class KeyboardPrefs {

    /** Written by the settings when the user chooses the minimal keyboard; off until then. */
    public static final String KEY_MINIMAL_KEYBOARD = "key_minimal_keyboard_enabled";

    private KeyboardPrefs() {
    }

    public static boolean isMinimalKeyboardEnabled(SimejiIME ime) {
        return MultiProcessPrefs.getBoolean(ime, KEY_MINIMAL_KEYBOARD, false);
    }
}
