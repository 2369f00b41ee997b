package app.theme;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.baidu.simeji.SimejiIME;

/**
 * Identifies one keyboard: its size, the editor it is for, the editor's keyboard mode and which
 * keyboard of the set (element) it is. A KeyboardBuilder loads its XML for it.
 */
public class KeyboardState {
    // Keyboard modes, from the editor's input type (KeyboardLayoutSet.Builder.getKeyboardMode(EditorInfo)).
    public static final int MODE_TEXT = 0;
    public static final int MODE_URL = 1;
    public static final int MODE_EMAIL = 2;
    public static final int MODE_IM = 3;
    public static final int MODE_PHONE = 4;
    public static final int MODE_NUMBER = 5;
    public static final int MODE_DATE = 6;
    public static final int MODE_TIME = 7;
    public static final int MODE_DATETIME = 8;

    // Elements: the keyboards of one set.
    public static final int ELEMENT_ALPHABET = 0;
    public static final int ELEMENT_ALPHABET_MANUAL_SHIFTED = 1;
    public static final int ELEMENT_ALPHABET_AUTOMATIC_SHIFTED = 2;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCKED = 3;
    public static final int ELEMENT_SYMBOLS = 5;
    public static final int ELEMENT_SYMBOLS_SHIFTED = 6;
    public static final int ELEMENT_PHONE = 7;
    public static final int ELEMENT_NUMBER = 9;

    public final int width;
    public final int height;
    public final int mode;
    public final int elementId;
    public final EditorInfo editorInfo;

    /** The alphabet keyboard of the given size for the service's current editor. */
    public KeyboardState(SimejiIME ime, int width, int height) {
        this(width, height, MODE_TEXT, ELEMENT_ALPHABET, ime != null ? ime.getCurrentInputEditorInfo() : null);
    }

    public KeyboardState(int width, int height, int mode, int elementId, EditorInfo editorInfo) {
        this.width = width;
        this.height = height;
        this.mode = mode;
        this.elementId = elementId;
        this.editorInfo = editorInfo;
    }

    public boolean isAlphabetKeyboard() {
        return elementId < ELEMENT_SYMBOLS;
    }

    public boolean isAlphabetShifted() {
        return elementId == ELEMENT_ALPHABET_MANUAL_SHIFTED || elementId == ELEMENT_ALPHABET_AUTOMATIC_SHIFTED
                || elementId == ELEMENT_ALPHABET_SHIFT_LOCKED;
    }

    /** The unshifted alphabet: what a new editor starts with. */
    public boolean isDefaultState() {
        return elementId == ELEMENT_ALPHABET;
    }

    /** The editor's action for the enter key (EditorInfo.IME_ACTION_*), IME_ACTION_NONE for a new line. */
    public int imeAction() {
        if (editorInfo == null || (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        }
        return editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
    }

    /** Two editors get the same keyboard when their input type and options match. */
    public static boolean isSameInput(EditorInfo a, EditorInfo b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.inputType == b.inputType
                && a.imeOptions == b.imeOptions
                && TextUtils.equals(a.privateImeOptions, b.privateImeOptions);
    }
}
