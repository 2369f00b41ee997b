/*
 * Turns keyboard key codes into Chinese pinyin composition and committed text, tracking whether it
 * is idle, composing input, showing predictions or showing app completions. Letter keys go
 * straight into the shared PinyinSession buffer. T9 digit keys go through T9PinyinEngine, whose
 * pinyin string is passed to setComposing. Either path searches the buffer, moves to STATE_INPUT
 * and redraws the candidate list and popup. Committed text goes through commitRaw, and a commit
 * with reset clears the buffer, the engine and the chosen spellings together. A finished word
 * therefore leaves the controller idle before predictFromCursor may start a prediction from the
 * text before the cursor.
 */
package app.theme;

import static com.keyboard.lezhuan.ImeState.STATE_APP_COMPLETION;
import static com.keyboard.lezhuan.ImeState.STATE_IDLE;
import static com.keyboard.lezhuan.ImeState.STATE_INPUT;
import static com.keyboard.lezhuan.ImeState.STATE_PREDICT;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.baidu.simeji.SimejiIME;
import com.keyboard.lezhuan.ImeState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImeInputController {
    private ImeState state = STATE_IDLE;
    private boolean autoCommit = true;

    /**
     * Spellings already chosen by onPartialSelection. They are prepended to the first candidate
     * when space or onTextSent commits, and setComposing hands them to the buffer as its fixed
     * prefix; only resetInput clears them.
     */
    private String composingInput = "";

    /**
     * Spellings collected from the buffer in setComposing; when backspace empties the buffer back
     * to its start they are joined and fed back as fresh input.
     */
    private List<String> candidate_list = new ArrayList<>();
    private PinyinSession buffer;
    private SimejiIME ime;
    public static boolean isChineseLocale() {
        // True only for the exact tag "zh_CN"; the view lifecycle hooks below act only then.
        return "zh_CN".equals(SubtypeManager.getCurrentSubtype().getLocaleTag());
    }

    // -63 ~ -54 are the T9 key codes
    public static boolean isT9KeyCode(int keyCode) {
        return keyCode >= -63 && keyCode <= -54;
    }


    public void inputKey(int keyCode) {
        // Outside prediction the key picks from the decoder's result; during prediction it selects
        // from the prediction list.
        if (STATE_PREDICT != this.state) {
            this.buffer.chooseCandidateFromDecoder(keyCode);
        } else {

            this.buffer.selectCandidate(keyCode);
        }
    }

    public void commitCurrent() {
        // Commits only once everything is decoded. commitString already resets to idle, so
        // predictFromCursor starts from a clean state; otherwise the candidates are redrawn for
        // the remaining input.
        if (this.buffer.isAllDecoded()) {
            commitString(this.buffer.getComposingText());
            predictFromCursor();
        } else {
            refreshCandidates(true);
            updateCandidates();
        }
    }

    public void onIdle() {
    }

    public void clearInput() {
        reset();
    }

    public ImeInputController(SimejiIME ime) {
        this.ime = ime;
        // Calling getInstance here builds the engine singleton, whose constructor loads the digit
        // map and the phrase table, before the first key arrives.
        this.buffer = PinyinSession.getInstance();
        T9PinyinEngine.getInstance();
    }

    /**
     * Reads up to three characters before the cursor and keeps only the trailing run of word
     * characters, e.g. "a,b" becomes "b". A non-empty run switches to prediction; if nothing could
     * be read, or the buffer ends up with no candidates, the input is reset.
     */
    private void predictFromCursor() {
        InputConnection ic = null;
        CharSequence candidate = null;
        if (this.ime != null) {
            ic = this.ime.getCurrentInputConnection();
            if (ic != null) {
                candidate = ic.getTextBeforeCursor(3, 0);
            }
        }
        if (candidate == null || candidate.length() == 0) {
            resetInput();
            return;
        }
        // At the first non-word character from the end, only the text after it is kept; if the
        // last character is not a word character the run is empty and the state stays as it was.
        for (int i = candidate.length() - 1; i >= 0; i--) {
            if (!TextBuffer.isWordChar(candidate.charAt(i))) {
                candidate = candidate.subSequence(i + 1, candidate.length());
                break;
            }
        }
        if (candidate.length() > 0) {
            this.state = STATE_PREDICT;
            this.buffer.setSearchSequence(candidate);
        }
        if (buffer.candidates.size() > 0) {
            updateCandidates();
            refreshCandidates(false);
        } else {
            resetInput();
        }
    }

    private void updateCandidates() {
        InputViewController.getInstance().updateCandidateList(buffer.candidates, true);
    }

    /**
     * Returns true when the key is fully handled; false lets onKeyEvent go on.
     */
    private boolean handleSpecialKey(int keyCode) {
        if (keyCode == -64) {
            resetInput();
            return true;
        } else if (keyCode == -65) {
            if (state == STATE_IDLE) {
                commitString("\n");
            }
            return true;
        } else if (keyCode == 10) {
            if (!TextUtils.isEmpty(this.buffer.getFullText()) && this.state == STATE_INPUT) {
                commitString(this.buffer.getFullText());
                resetInput();
                return true;
            } else {
                EditorInfo ei = ime.getCurrentInputEditorInfo();
                if (EditorInfoChecks.getActionType(ei) != EditorInfo.IME_ACTION_NONE) {
                    ime.getComposingController().performEditorAction(
                            ei.actionLabel != null ? ei.actionId : EditorInfoChecks.getActionType(ei));
                } else {
                    commitString("\n");
                    resetInput();
                }
            }
            return true;
        } else if (keyCode == ' ') {
            if (this.state == STATE_INPUT && buffer.candidates.size() > 0) {
                String result = composingInput + buffer.candidates.get(0);
                commitString(result);
                resetInput();
            } else {
                commitString(" ");
                resetInput();
            }
            return true;
        } else if (keyCode == -5) {
            if (T9PinyinEngine.getInstance().backspace()) {
                return true;
            } else if (state == STATE_IDLE || STATE_APP_COMPLETION == state) {
                sendKeyPress(KeyEvent.KEYCODE_DEL);
                predictFromCursor();
            } else if (state == STATE_INPUT) {
                buffer.deleteBackward();
                // A second character is deleted when the cursor is left on an apostrophe that the
                // engine's pinyin does not end with, so no lone separator remains.
                if (buffer.isAtApostrophe() && !T9PinyinEngine.getInstance().endsWithApostrophe()) {
                    buffer.deleteBackward();
                }
                // Deleting back past the start restores the chosen spellings as editable input:
                // ["ni","hao"] becomes "nihao", searched again with the prefix cleared.
                if (buffer.getCursor() == 0 && candidate_list != null && candidate_list.size() > 0) {
                    StringBuilder newInput = new StringBuilder("");
                    for (int i = 0; i < candidate_list.size(); i++) {
                        newInput.append(candidate_list.get(i));
                    }
                    buffer.reset();
                    candidate_list.clear();
                    composingInput = "";
                    buffer.setInput(newInput.toString());
                    buffer.search();
                }

                if (buffer.getFullText().length() == 0) {
                    resetInput();
                } else {
                    updateCandidates();
                    refreshCandidates(true);
                }
            } else if (state == STATE_PREDICT) {
                sendKeyPress(KeyEvent.KEYCODE_DEL);
                predictFromCursor();
            }
            return false;
        } else if (keyCode == -47) {
            if (!this.buffer.isAtApostrophe() && this.state == STATE_INPUT) {
                if (!this.buffer.isInputFull()) {
                    this.buffer.insertChar('\'', false);
                    this.buffer.search();
                    refreshCandidates(true);
                    updateCandidates();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The four codes in the switch reset the input and return false so the caller still handles
     * them; -48 also turns shift off, and -46 and -45 turn sound off.
     */
    public boolean onKeyEvent(int keyCode, boolean isT9) {
        ConfigManager cm = InputViewController.getInstance().getIme().getInputController().configManager;
        switch (keyCode) {
            case -48:
                cm.setShiftEnabled(false);
                resetInput();
                return false;

            case -46:
            case -45:
                cm.setSoundEnabled(false);
                resetInput();
                return false;

            case -44:
                resetInput();
                return false;

            default:
                break;
        }
        if (handleSpecialKey(keyCode)) {
            return true;
        }
        boolean insertOnMaxReached;
        if (isT9KeyCode(keyCode)) {
            // A T9 key is taken only when the buffer is not full. Code -55, which the engine turns
            // into an apostrophe, also needs STATE_INPUT and no apostrophe at the cursor. T9 codes
            // always count as consumed, even when ignored.
            if (!this.buffer.isInputFull()
                    && (keyCode != -55
                    || (!this.buffer.isAtApostrophe() && this.state == STATE_INPUT))) {
                // onT9Key gives null for a key that changes nothing (-54).
                String pinyin = T9PinyinEngine.getInstance().onT9Key(keyCode);
                if (pinyin != null) {
                    setComposing(pinyin);
                }
            }
            return true;
        }
        char c = (char) keyCode;
        // With isT9 set, a letter is committed as is. Otherwise it enters the buffer;
        // insertOnMaxReached is true unless the letter is typed while composing.
        if (c >= 'a' && c <= 'z') {
            if (isT9) {
                commitRaw(String.valueOf(c), false);
            } else if (!this.buffer.isInputFull()) {
                insertOnMaxReached = false;
                if (this.state == STATE_IDLE || this.state == STATE_APP_COMPLETION) {
                    insertOnMaxReached = true;
                } else if (this.state == STATE_PREDICT) {
                    insertOnMaxReached = true;
                }
                this.buffer.insertChar(c, insertOnMaxReached);
                this.buffer.search();
                this.state = STATE_INPUT;
                refreshCandidates(true);
                updateCandidates();
            }
            return true;
        } else if (keyCode <= 0) {
            return false;
        } else {
            commitRaw(String.valueOf((char) keyCode), false);
            return true;
        }
    }

    public void refreshCandidates(boolean recalc) {
        InputViewController.getInstance().showPopupMessage(recalc, buffer.displayText);
    }

    public void onPartialSelection(int keycode, String spelling) {
        if (this.state == STATE_INPUT || this.state == STATE_PREDICT) {
            // With a single result left, the whole text is committed. Otherwise the spelling joins
            // the chosen prefix and the key is applied. Each spelling the buffer then holds is
            // confirmed in the engine and collected as "a'b'" before the commit and the score
            // record.
            if (buffer.isSingleResult()) {
                commitString(buffer.getFullText());
                resetInput();
            } else {
                composingInput = composingInput + spelling;
                inputKey(keycode);
                StringBuilder userSelectUTF8PinyinBuilder = new StringBuilder();
                String[] pinyinList = buffer.spellings;
                for (int i = 0; i < pinyinList.length; i++) {
                    userSelectUTF8PinyinBuilder.append(pinyinList[i]).append("'");
                    T9PinyinEngine.getInstance().selectCandidateByPinyin(pinyinList[i]);
                }
                commitCurrent();
                recordUserPinyin(userSelectUTF8PinyinBuilder.toString());
            }
        }
    }

    private void recordUserPinyin(String spelling) {
        T9PinyinEngine.getInstance().recordSelection(spelling);
    }

    private void resetInput() {
        // Does nothing when already idle, so repeated calls neither clear state nor redraw.
        if (STATE_IDLE != this.state) {
            this.state = STATE_IDLE;
            this.composingInput = "";
            this.candidate_list.clear();
            this.buffer.reset();
            T9PinyinEngine.getInstance().reset();
            refreshCandidates(false);
            updateCandidates();
        }
    }

    public void onTextSent(String text) {
        // A pending composition's first candidate is committed ahead of the sent text.
        if (this.buffer.candidates.size() > 0 && this.state == STATE_INPUT) {
            String result = composingInput + buffer.candidates.get(0);
            commitString(result);
            resetInput();
        }
        commitString(text);

        KeyboardLayout keyboard = InputViewController.getInstance().getKeyboard();
        ConfigManager cm = InputViewController.getInstance().getIme().getInputController().configManager;
        // On the layout of type 5 with emoji off, the host view is invalidated after sending.
        if (keyboard.layoutInfo.type == 5 && !cm.isEmojiEnabled()) {
            InputViewController.getInstance().getKeyboardHost().invalidate();
        }
    }

    private void commitRaw(String string, boolean compact) {
        // Empty or null text does nothing, not even a reset. newCursorPosition 1 puts the cursor
        // after the text; compact also returns the controller to idle.
        if (!TextUtils.isEmpty(string)) {
            InputConnection ic = null;
            if (ime != null) {
                ic = ime.getCurrentInputConnection();
                if (ic != null) {
                    ic.commitText(string, 1);
                }
            }
            if (compact) {
                resetInput();
            }
        }
    }

    private void commitString(String string) {
        commitRaw(string, true);
    }

    public void setComposing(String result) {
        // Spellings already chosen are cut out of the engine's pinyin at their first occurrence
        // and a leading apostrophe is dropped: with "ni" chosen, "ni'hao" becomes "hao".
        StringBuilder tempResult = new StringBuilder(result);
        if (candidate_list != null) {
            candidate_list.addAll(Arrays.asList(buffer.spellings));
            for (int i = 0; i < candidate_list.size(); i++) {
                String spelling = candidate_list.get(i);
                int startIndex = tempResult.indexOf(spelling);
                if (startIndex > -1) {
                    tempResult.delete(startIndex, spelling.length() + startIndex);
                }
                if (tempResult.indexOf("'") == 0) {
                    tempResult.deleteCharAt(0);
                }
            }
        }
        buffer.fixedPrefix = composingInput;
        // Input is capped at 27 characters: a 30-character result keeps its first 27.
        if (tempResult.length() >= 28) {
            tempResult.delete(27, tempResult.length());
        }
        buffer.setInput(tempResult.toString());
        buffer.search();
        state = STATE_INPUT;
        refreshCandidates(true);
        updateCandidates();
    }

    /**
     * Unlike resetInput, always resets the engine, even when the controller is already idle.
     */
    public void reset() {
        resetInput();
        T9PinyinEngine.getInstance().reset();
    }

    /**
     * A new editor's input view starts: any composition of the previous editor is dropped. Only
     * the Chinese keyboard keeps such state.
     */
    public void prepareInputView() {
        if (isChineseLocale()) {
            reset();
        }
    }

    /** The input view is on screen: the composing popup starts hidden. */
    public void onInputViewShown() {
        if (isChineseLocale()) {
            hideCandidates();
        }
    }

    public void onInputViewHidden() {
        if (isChineseLocale()) {
            reset();
        }
    }

    public void onOrientationChanged() {
        if (isChineseLocale()) {
            reset();
        }
    }

    public void hideCandidates() {
        refreshCandidates(false);
    }

    /**
     * Sends a down and then an up event for the code; without an input connection nothing is sent.
     */
    private void sendKeyPress(int keyEventCode) {
        InputConnection ic = ime.getCurrentInputConnection();
        if (ic != null) {
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
        }
    }

}
