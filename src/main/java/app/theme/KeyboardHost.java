package app.theme;

import android.content.Context;
import android.os.SystemClock;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.baidu.simeji.SimejiIME;

/**
 * Chooses the keyboard that the main keyboard view shows: builds the keyboard set for the editor
 * and follows the shift and symbols keys (Switcher). As a KeyActionListener it gets the keys'
 * press (onKeyPressedFull), input (onKeyPressedWithArgs) and release (onKeyReleasedFull), each
 * with the editor's auto-caps flags and recapitalize mode.
 */
public class KeyboardHost implements KeyActionListener {
    private static final int CODE_SHIFT = -1;
    private static final int CODE_CAPSLOCK = -2;
    private static final int CODE_SWITCH_ALPHA_SYMBOL = -3;
    private static final int CODE_SYMBOL_SHIFT = -13;
    private static final int CODE_ALPHA_FROM_EMOJI = -14;
    private static final int DOUBLE_TAP_TIMEOUT = 300;
    /** The script of the shipped layouts (all Latin). */
    private static final int SCRIPT_LATIN = 0;

    /** The shift and symbols state: which keyboard of the set is shown. */
    public static class Switcher {
        /** The id of the keyboard shown; null before the first keyboard. */
        public KeyboardState state;
        private long lastShiftPressTime;
    }

    private SimejiIME ime;
    private MainKeyboardView keyboardView;
    private KeyboardLayoutSet layoutSet;
    /** The language layout the set was built with. */
    private String layoutName;
    private final Switcher switcher = new Switcher();

    public KeyboardHost() {
    }

    public void init(SimejiIME ime) {
        this.ime = ime;
    }

    public void setKeyboardView(MainKeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    public Switcher getSwitcher() {
        return switcher;
    }

    /**
     * Builds the keyboard set for the editor (its input type picks letters, phone or number keys)
     * at the keyboard size, and shows its first keyboard, shifted when the editor wants a capital.
     */
    public void applyEditorInfo(EditorInfo editorInfo, InputContext settings, int autoCapsFlags,
                                int recapitalizeMode, Context themedContext) {
        KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(themedContext, editorInfo);
        builder.setKeyboardSize(KeyboardHeightHelper.getScreenWidth(themedContext), KeyboardHeightHelper.getBodyHeight(themedContext));
        builder.setLanguage(SubtypeManager.getCurrentSubtype());
        layoutName = SubtypeManager.getKeyboardLayout(SubtypeManager.getCurrentSubtype());
        builder.setLanguageSwitchKeyEnabled(SubtypeManager.hasMultipleSubtypes());
        builder.setNumberRowEnabled(isNumberKeyboardEnabled());
        layoutSet = builder.build();
        setKeyboard(KeyboardState.ELEMENT_ALPHABET);
        updateSelection(autoCapsFlags, recapitalizeMode);
    }

    /** Shows the current keyboard again (the view was shown again or recreated). */
    public void reloadKeyboard() {
        if (layoutSet != null) {
            // A layout chosen meanwhile (the layout menu, CandidateSwitchKbdLayoutView) builds the
            // set again for the editor.
            if (ime != null && !SubtypeManager.getKeyboardLayout(SubtypeManager.getCurrentSubtype()).equals(layoutName)) {
                ime.mController.refreshKeyboard();
                return;
            }
            setKeyboard(switcher.state != null ? switcher.state.elementId : KeyboardState.ELEMENT_ALPHABET);
        }
    }

    /** Redraws the keyboard. */
    public void refreshKeyboard() {
        if (keyboardView != null) {
            keyboardView.redrawKeyboard();
        }
    }

    public void invalidate() {
        refreshKeyboard();
    }

    /**
     * Follows the editor's auto-caps: the letters are shifted while the editor wants a capital at
     * the cursor, unless the user has shifted them by hand.
     */
    public void updateSelection(int autoCapsFlags, int recapitalizeMode) {
        KeyboardState state = switcher.state;
        if (state == null || !state.isAlphabetKeyboard()) {
            return;
        }
        if (state.elementId == KeyboardState.ELEMENT_ALPHABET && autoCapsFlags != 0) {
            setKeyboard(KeyboardState.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED);
        } else if (state.elementId == KeyboardState.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED && autoCapsFlags == 0) {
            setKeyboard(KeyboardState.ELEMENT_ALPHABET);
        }
    }

    /** The shift state changed in the editor (cursor moved): follow its auto-caps again. */
    public void onShiftChanged() {
        if (ime != null) {
            updateSelection(ime.getCursorStart(), ime.getCursorEnd());
        }
    }

    /** Forgets the keyboard set; the next editor builds its own. */
    public void release() {
        layoutSet = null;
        switcher.state = null;
    }

    /** Whether the number row (the "number_row" setting) is switched on. */
    public boolean isNumberKeyboardEnabled() {
        return ime != null && MultiProcessPrefs.getBoolean(ime, "key_number_row_enabled", false);
    }

    /** The shift mode of the keys shown (Composer.CAPS_MODE_*). */
    public int getMainView() {
        KeyboardState state = switcher.state;
        if (state == null) {
            return Composer.CAPS_MODE_OFF;
        }
        switch (state.elementId) {
            case KeyboardState.ELEMENT_ALPHABET_MANUAL_SHIFTED:
                return Composer.CAPS_MODE_MANUAL_SHIFTED;
            case KeyboardState.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED:
                return Composer.CAPS_MODE_AUTO_SHIFTED;
            case KeyboardState.ELEMENT_ALPHABET_SHIFT_LOCKED:
                return Composer.CAPS_MODE_MANUAL_SHIFT_LOCKED;
            default:
                return Composer.CAPS_MODE_OFF;
        }
    }

    /** The script of the keys shown; -1 before the first keyboard. */
    public int getCandidateView() {
        return switcher.state != null ? SCRIPT_LATIN : -1;
    }

    private void setKeyboard(int elementId) {
        if (layoutSet == null) {
            return;
        }
        KeyboardLayout keyboard = layoutSet.getKeyboard(elementId);
        switcher.state = new KeyboardState(keyboard.keyboardId.width, keyboard.keyboardId.height,
                keyboard.keyboardId.mode, elementId, keyboard.keyboardId.editorInfo);
        if (keyboardView != null) {
            keyboardView.setKeyboard(keyboard);
        }
    }

    /** Shift and the symbols keys switch keyboards when they go down. */
    @Override
    public void onKeyPressedFull(int primaryCode, boolean isSinglePointer, int autoCapsFlags, int recapitalizeMode) {
        KeyboardState state = switcher.state;
        if (state == null) {
            return;
        }
        switch (primaryCode) {
            case CODE_SHIFT:
                if (state.isAlphabetKeyboard()) {
                    onPressShift(state);
                } else {
                    setKeyboard(state.elementId == KeyboardState.ELEMENT_SYMBOLS
                            ? KeyboardState.ELEMENT_SYMBOLS_SHIFTED : KeyboardState.ELEMENT_SYMBOLS);
                }
                break;
            case CODE_CAPSLOCK:
                if (state.isAlphabetKeyboard()) {
                    setKeyboard(state.elementId == KeyboardState.ELEMENT_ALPHABET_SHIFT_LOCKED
                            ? KeyboardState.ELEMENT_ALPHABET : KeyboardState.ELEMENT_ALPHABET_SHIFT_LOCKED);
                }
                break;
            case CODE_SWITCH_ALPHA_SYMBOL:
                if (state.isAlphabetKeyboard()) {
                    setKeyboard(KeyboardState.ELEMENT_SYMBOLS);
                } else {
                    setKeyboard(KeyboardState.ELEMENT_ALPHABET);
                    updateSelection(autoCapsFlags, recapitalizeMode);
                }
                break;
            case CODE_ALPHA_FROM_EMOJI:
                setKeyboard(KeyboardState.ELEMENT_ALPHABET);
                updateSelection(autoCapsFlags, recapitalizeMode);
                break;
            default:
                break;
        }
    }

    /**
     * One press shifts the letters for one letter, a second press within the double-tap time locks
     * them, and a press on locked or shifted letters unshifts them.
     */
    private void onPressShift(KeyboardState state) {
        final long now = SystemClock.uptimeMillis();
        final boolean doubleTap = now - switcher.lastShiftPressTime < DOUBLE_TAP_TIMEOUT;
        switcher.lastShiftPressTime = now;
        switch (state.elementId) {
            case KeyboardState.ELEMENT_ALPHABET:
            case KeyboardState.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED:
                setKeyboard(KeyboardState.ELEMENT_ALPHABET_MANUAL_SHIFTED);
                break;
            case KeyboardState.ELEMENT_ALPHABET_MANUAL_SHIFTED:
                setKeyboard(doubleTap ? KeyboardState.ELEMENT_ALPHABET_SHIFT_LOCKED : KeyboardState.ELEMENT_ALPHABET);
                break;
            default:
                setKeyboard(KeyboardState.ELEMENT_ALPHABET);
                break;
        }
    }

    /** After a character went in, one-letter shift ends and auto-caps is followed again. */
    @Override
    public void onKeyPressedWithArgs(int primaryCode, int autoCapsFlags, int recapitalizeMode) {
        KeyboardState state = switcher.state;
        if (state == null || primaryCode == CODE_SHIFT || primaryCode == CODE_CAPSLOCK
                || primaryCode == CODE_SYMBOL_SHIFT || primaryCode == CODE_SWITCH_ALPHA_SYMBOL
                || primaryCode == CODE_ALPHA_FROM_EMOJI) {
            return;
        }
        if (state.elementId == KeyboardState.ELEMENT_ALPHABET_MANUAL_SHIFTED
                || state.elementId == KeyboardState.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED) {
            setKeyboard(autoCapsFlags != 0 ? KeyboardState.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED
                    : KeyboardState.ELEMENT_ALPHABET);
        } else {
            updateSelection(autoCapsFlags, recapitalizeMode);
        }
    }

    @Override
    public void onKeyReleasedFull(int primaryCode, boolean withSliding, int autoCapsFlags, int recapitalizeMode) {
    }

    @Override
    public void onKeyPressed(int primaryCode, int repeatCount) {
    }

    @Override
    public void onKeyReleased(int primaryCode, int args) {
    }

    @Override
    public void onKeyRepeat(int primaryCode, int args) {
    }
}
