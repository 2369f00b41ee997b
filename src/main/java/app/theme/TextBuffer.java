package app.theme;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.baidu.simeji.SimejiIME;

/**
 * The editor's text as the keyboard sees it: a wrapper over the IME's current InputConnection (or
 * one set in its place) that keeps the expected selection, so the keyboard knows where the cursor
 * is between the editor's selection updates. Every call is a no-op without a connection.
 */
public class TextBuffer {

    /** How much text before the cursor is looked at for words. */
    private static final int LOOKBACK = 48;

    private final SimejiIME ime;
    private InputConnection override;
    private int selectionStart = -1;
    private int selectionEnd = -1;

    public TextBuffer(SimejiIME ime) {
        this.ime = ime;
    }

    /** A connection used in place of the IME's own (null returns to the IME's). */
    void setConnection(InputConnection connection) {
        override = connection;
    }

    public InputConnection getConnection() {
        if (override != null) {
            return override;
        }
        return ime != null ? ime.getCurrentInputConnection() : null;
    }

    /** Forgets the expected selection. */
    public void clear() {
        selectionStart = -1;
        selectionEnd = -1;
    }

    /** The expected cursor position, or -1 when unknown. */
    public int getCursorPosition() {
        return selectionStart;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    void setSelection(int start, int end) {
        selectionStart = start;
        selectionEnd = end;
    }

    /**
     * Takes the editor's selection as the expected one and checks that the editor answers. Returns
     * false when the editor gives no text, so the caller can try again later.
     */
    public boolean resetCaches(int selStart, int selEnd, boolean finishComposing) {
        selectionStart = selStart;
        selectionEnd = selEnd;
        InputConnection ic = getConnection();
        if (ic == null) {
            return false;
        }
        if (finishComposing) {
            ic.finishComposingText();
        }
        return ic.getTextBeforeCursor(LOOKBACK, 0) != null;
    }

    /**
     * Some editors report a cursor beyond their text; the expected selection is moved back to the
     * text's real end in that case.
     */
    public void fixCursorPosition() {
        InputConnection ic = getConnection();
        if (ic == null) {
            return;
        }
        ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
        if (et != null && et.text != null) {
            int start = et.startOffset + et.selectionStart;
            int end = et.startOffset + et.selectionEnd;
            if (start >= 0 && end >= 0) {
                selectionStart = start;
                selectionEnd = end;
            }
        }
    }

    public boolean hasSelection() {
        InputConnection ic = getConnection();
        if (ic == null) {
            return false;
        }
        CharSequence selected = ic.getSelectedText(0);
        return !TextUtils.isEmpty(selected);
    }

    public CharSequence getTextBeforeCursor(int n, int flags) {
        InputConnection ic = getConnection();
        return ic != null ? ic.getTextBeforeCursor(n, flags) : null;
    }

    public CharSequence getTextAfterCursor(int n, int flags) {
        InputConnection ic = getConnection();
        return ic != null ? ic.getTextAfterCursor(n, flags) : null;
    }

    /** The code point just before the cursor, or -1 when there is none. */
    public int getCodePointBeforeCursor() {
        CharSequence before = getTextBeforeCursor(2, 0);
        if (TextUtils.isEmpty(before)) {
            return -1;
        }
        return Character.codePointBefore(before, before.length());
    }

    /** The run of word characters that ends at the cursor ("" when the cursor follows a separator). */
    public String getWordBeforeCursor() {
        CharSequence before = getTextBeforeCursor(LOOKBACK, 0);
        if (TextUtils.isEmpty(before)) {
            return "";
        }
        int i = before.length();
        while (i > 0 && isWordChar(before.charAt(i - 1))) {
            i--;
        }
        return before.subSequence(i, before.length()).toString();
    }

    /** The word before the word at the cursor, for next-word context; "" when there is none. */
    public String getPreviousWord(int skip) {
        CharSequence before = getTextBeforeCursor(LOOKBACK, 0);
        if (TextUtils.isEmpty(before)) {
            return "";
        }
        int end = before.length() - skip;
        while (end > 0 && !isWordChar(before.charAt(end - 1))) {
            end--;
        }
        int start = end;
        while (start > 0 && isWordChar(before.charAt(start - 1))) {
            start--;
        }
        return end > start ? before.subSequence(start, end).toString() : "";
    }

    public void deleteSurroundingText(int beforeLength, int afterLength) {
        InputConnection ic = getConnection();
        if (ic != null) {
            ic.deleteSurroundingText(beforeLength, afterLength);
            if (selectionStart >= 0) {
                selectionStart = Math.max(0, selectionStart - beforeLength);
                selectionEnd = selectionStart;
            }
        }
    }

    public void commitText(CharSequence text) {
        InputConnection ic = getConnection();
        if (ic != null) {
            ic.commitText(text, 1);
            if (selectionStart >= 0) {
                selectionStart = Math.min(selectionStart, selectionEnd) + text.length();
                selectionEnd = selectionStart;
            }
        }
    }

    public void setComposingText(CharSequence text) {
        InputConnection ic = getConnection();
        if (ic != null) {
            ic.setComposingText(text, 1);
        }
    }

    public void setComposingRegion(int start, int end) {
        InputConnection ic = getConnection();
        if (ic != null) {
            ic.setComposingRegion(start, end);
        }
    }

    public void finishComposingText() {
        InputConnection ic = getConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    /** Sends a key press (down and up) to the editor. */
    public void sendKeyPress(int keyCode) {
        InputConnection ic = getConnection();
        if (ic != null) {
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    public void performEditorAction(int actionId) {
        InputConnection ic = getConnection();
        if (ic != null) {
            ic.performEditorAction(actionId);
        }
    }

    public int getCursorCapsMode(int inputType) {
        InputConnection ic = getConnection();
        return ic != null ? ic.getCursorCapsMode(inputType) : 0;
    }

    /** Letters, digits, apostrophes and hyphens belong to words. */
    public static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '\'' || c == '-';
    }
}
