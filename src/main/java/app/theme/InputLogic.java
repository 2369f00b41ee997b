package app.theme;

import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.baidu.simeji.SimejiIME;

/**
 * Turns the keyboard's input events into edits of the editor's text. Letters of a field that
 * takes suggestions are composed into a word (shown as composing text) until a separator, enter,
 * a pick or a cursor move commits it; everything else is committed at once. Delete removes the
 * last composed letter, the selection, or the character before the cursor. Enter runs the
 * editor's action when it has one, else it types a new line.
 *
 * The shift state that the keyboard reads back comes from here too: getCurrentLanguageMode gives
 * the editor's auto-caps flags (TextUtils.CAP_MODE_* bits, 0 when auto-caps is off) and
 * getCurrentModeIndex gives the recapitalize mode (-1: none).
 */
public class InputLogic {

    private static final int CODE_ENTER = 10;
    private static final int CODE_SPACE = 32;
    private static final int CODE_DELETE = -5;
    /** No recapitalize mode is active. */
    private static final int NOT_A_RECAPITALIZE_MODE = -1;

    private final SimejiIME ime;
    private final ImeCoordinator controller;
    private final SuggestionController suggestionController;

    /** The editor's text. */
    public final TextBuffer inputConnection;
    /** The word being composed. */
    public final Composer mComposer = new Composer();
    /** The suggestions last shown. */
    public KeyboardCallback mLastSuggestions = KeyboardCallback.EMPTY;

    private boolean suggestionApplied;
    /** The connection set in place of the IME's own (null: the IME's). */
    private InputConnection connectionOverride;
    private InputEventListener eventListener;

    public InputLogic(SimejiIME ime, ImeCoordinator controller, SuggestionController suggestionController) {
        this.ime = ime;
        this.controller = controller;
        this.suggestionController = suggestionController;
        this.inputConnection = new TextBuffer(ime);
    }

    // ---- key and text events ----

    /**
     * @param shiftMode the keyboard's shift mode (Composer.CAPS_MODE_*)
     * @param scriptId  the keyboard's script
     */
    public EventResult onCodeInput(InputContext settings, KeyInput event, int shiftMode, int scriptId,
                                   SimejiIME.KeyboardHandler handler) {
        EventResult result = new EventResult(event, mLastSuggestions);
        if (event.isFunctional()) {
            if (event.keyCode == CODE_DELETE) {
                handleDelete(settings, result);
            }
            // Other functional keys (shift, layout and panel switches) change no text; the keyboard
            // acts on them itself.
            return result;
        }
        int code = event.codePoint;
        suggestionApplied = false;
        if (code == CODE_ENTER) {
            handleEnter(settings, result);
        } else if (code != CODE_SPACE && !settings.isWordSeparator(code) && shouldCompose(settings, code)) {
            if (!mComposer.isComposingWord()) {
                mComposer.setComposingState(shiftMode);
            }
            mComposer.add(event);
            inputConnection.setComposingText(mComposer.getTypedWord());
            result.requestLayoutSwitch(EventResult.LAYOUT_NOW);
            result.setNeedsSuggestionUpdate(false);
        } else {
            String text = new String(Character.toChars(code));
            commitTypedWord(settings, settings.isWordSeparator(code) ? text : null);
            inputConnection.commitText(text);
            result.requestLayoutSwitch(EventResult.LAYOUT_NOW);
            if (settings.hasSuggestions()) {
                result.setNeedsSuggestionUpdate(false);
            }
        }
        notifyInput();
        return result;
    }

    /** Letters (and a word's inner apostrophes) are composed in fields that take suggestions. */
    private boolean shouldCompose(InputContext settings, int code) {
        if (!settings.hasSuggestions()) {
            return false;
        }
        if (Character.isLetter(code)) {
            return true;
        }
        return code == '\'' && mComposer.isComposingWord();
    }

    private void handleDelete(InputContext settings, EventResult result) {
        suggestionApplied = false;
        if (mComposer.isComposingWord()) {
            mComposer.deleteLast();
            if (mComposer.isComposingWord()) {
                inputConnection.setComposingText(mComposer.getTypedWord());
            } else {
                inputConnection.commitText("");
            }
        } else if (inputConnection.hasSelection()) {
            inputConnection.commitText("");
        } else {
            EditorInfo ei = ime.getCurrentInputEditorInfo();
            CharSequence before = inputConnection.getTextBeforeCursor(2, 0);
            if (before == null || (ei != null && ei.inputType == InputType.TYPE_NULL)) {
                // The editor does not tell its text: let it handle a delete key itself.
                inputConnection.sendKeyPress(KeyEvent.KEYCODE_DEL);
            } else if (before.length() > 0) {
                int cp = Character.codePointBefore(before, before.length());
                inputConnection.deleteSurroundingText(Character.charCount(cp), 0);
            }
        }
        result.requestLayoutSwitch(EventResult.LAYOUT_NOW);
        if (settings.hasSuggestions()) {
            result.setNeedsSuggestionUpdate(false);
        }
        notifyUpdate();
    }

    private void handleEnter(InputContext settings, EventResult result) {
        commitTypedWord(settings, null);
        EditorInfo ei = ime.getCurrentInputEditorInfo();
        int action = getEditorAction(ei);
        if (action != EditorInfo.IME_ACTION_NONE) {
            inputConnection.performEditorAction(action);
        } else {
            inputConnection.commitText("\n");
        }
        result.requestLayoutSwitch(EventResult.LAYOUT_NOW);
        if (settings.hasSuggestions()) {
            result.setNeedsSuggestionUpdate(false);
        }
    }

    /**
     * The editor's action for enter: its custom action id or the action in its IME options;
     * IME_ACTION_NONE for multi-line fields, for IME_FLAG_NO_ENTER_ACTION and without an editor.
     */
    private static int getEditorAction(EditorInfo ei) {
        if (ei == null) {
            return EditorInfo.IME_ACTION_NONE;
        }
        if ((ei.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        }
        if (ei.actionLabel != null && ei.actionId != 0) {
            return ei.actionId;
        }
        int action = ei.imeOptions & EditorInfo.IME_MASK_ACTION;
        if ((ei.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0
                && (ei.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            return EditorInfo.IME_ACTION_NONE;
        }
        if (action == EditorInfo.IME_ACTION_UNSPECIFIED) {
            return EditorInfo.IME_ACTION_NONE;
        }
        return action;
    }

    /** Commits the composed word, then the text. */
    public EventResult onTextInput(InputContext settings, KeyInput event, int shiftMode,
                                   SimejiIME.KeyboardHandler handler, boolean commitComposing,
                                   boolean updateShift) {
        EventResult result = new EventResult(event, mLastSuggestions);
        suggestionApplied = false;
        commitTypedWord(settings, null);
        if (!TextUtils.isEmpty(event.text)) {
            inputConnection.commitText(event.text);
        }
        if (updateShift) {
            result.requestLayoutSwitch(EventResult.LAYOUT_NOW);
        }
        if (settings.hasSuggestions()) {
            result.setNeedsSuggestionUpdate(false);
        }
        notifyInput();
        return result;
    }

    /** Puts the picked word in place of the composed word, followed by a space. */
    public EventResult onPickSuggestion(InputContext settings, KeyboardCallback.Suggestion suggestion,
                                        int shiftMode, int scriptId, SimejiIME.KeyboardHandler handler) {
        return commitPick(settings, suggestion != null ? suggestion.word : null);
    }

    public EventResult onPickCandidate(InputContext settings, String candidate, int shiftMode, int scriptId,
                                       SimejiIME.KeyboardHandler handler) {
        return commitPick(settings, candidate);
    }

    private EventResult commitPick(InputContext settings, String word) {
        EventResult result = new EventResult(null, mLastSuggestions);
        if (!TextUtils.isEmpty(word)) {
            // Committing while a word is composed replaces the composing text.
            inputConnection.commitText(word);
            inputConnection.commitText(" ");
            mComposer.reset();
            mComposer.setPendingText("");
            suggestionApplied = true;
        }
        result.requestLayoutSwitch(EventResult.LAYOUT_NOW);
        if (settings.hasSuggestions()) {
            result.setNeedsSuggestionUpdate(false);
        }
        notifyInput();
        return result;
    }

    /**
     * Commits the composed word, or its auto-correction when a separator ends it and the last
     * suggestions, made for this word, carry one; the engine learns the word committed. The
     * separator is committed by the caller.
     */
    public void commitTypedWord(InputContext settings, String separator) {
        if (mComposer.isComposingWord()) {
            String typed = mComposer.getTypedWord();
            KeyboardCallback last = mLastSuggestions;
            String corrected = separator != null && last.typedWordInfo != null && typed.equals(last.typedWordInfo.word)
                    ? TextResolver.resolveText(last, false) : null;
            String word = corrected != null ? corrected : typed;
            inputConnection.commitText(word);
            suggestionController.onSuggestionPicked(
                    new KeyboardCallback.Suggestion(word, 0, 0, null, 0, 0, false, corrected == null, -1));
            mComposer.reset();
        }
        mComposer.setPendingText("");
    }

    // User released a finger outside any key: nothing to do.
    public void cancelInput() {
    }

    // ---- gesture (batch) input ----

    public void onStartBatchInput(InputContext settings, KeyboardHost host, SimejiIME.KeyboardHandler handler) {
        throw new UnsupportedOperationException("gesture (batch) input: no gesture decoder yet");
    }

    public void onUpdateBatchInput(InputState inputState) {
        throw new UnsupportedOperationException("gesture (batch) input: no gesture decoder yet");
    }

    public void onEndBatchInput(InputState inputState) {
        throw new UnsupportedOperationException("gesture (batch) input: no gesture decoder yet");
    }

    public void onCancelBatchInput(SimejiIME.KeyboardHandler handler) {
        mComposer.reset();
    }

    // ---- suggestions ----

    /** Keeps the suggestions now shown. */
    public void updateSuggestions(KeyboardCallback callback, InputContext settings, SimejiIME.KeyboardHandler handler) {
        mLastSuggestions = callback != null ? callback : KeyboardCallback.EMPTY;
    }

    /** Asks the suggestion controller for suggestions of the composed word, or clears them. */
    public void updateSuggestions(InputContext settings, int suggestionMode, int highlight) {
        if (!settings.hasSuggestions()) {
            controller.onInputModeChanged(KeyboardCallback.EMPTY);
            return;
        }
        suggestionController.updateSuggestions(suggestionMode, highlight);
    }

    /** The suggestions that arrived for the composed word become the last suggestions. */
    public void applySuggestion(InputContext settings, KeyboardCallback callback, KeyboardHost host) {
        if (callback != null) {
            mLastSuggestions = callback;
        }
    }

    public boolean isSuggestionApplied() {
        return suggestionApplied;
    }

    public Composer getComposer() {
        return mComposer;
    }

    public Composer getSuggestionController() {
        return mComposer;
    }

    public Composer getCurrentState() {
        return mComposer;
    }

    public TextBuffer getComposingController() {
        return inputConnection;
    }

    public TextBuffer getConnection() {
        return inputConnection;
    }

    /** The caps state of the word for the dictionaries: the keyboard's shift mode as it is. */
    public int getComposingState(InputContext settings, int shiftMode) {
        return shiftMode;
    }

    /** The words before the composed word (nearest first), for next-word suggestions. */
    public DictionaryConfig getDictionaryConfig(int keyboardId, int mode) {
        String previous = inputConnection.getPreviousWord(
                mComposer.isComposingWord() ? 0 : inputConnection.getWordBeforeCursor().length());
        if (TextUtils.isEmpty(previous)) {
            return new DictionaryConfig();
        }
        return new DictionaryConfig(new DictionaryConfig.WordSlot(previous));
    }

    public InputEventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(InputEventListener listener) {
        eventListener = listener;
    }

    private void notifyInput() {
        if (eventListener != null) {
            eventListener.onInput();
        }
    }

    private void notifyUpdate() {
        if (eventListener != null) {
            eventListener.onUpdate();
        }
    }

    // ---- pending text: the part of a word before the cursor that is not composed ----

    public boolean hasPendingText() {
        return mComposer.getPendingText().length() > 0;
    }

    /** Reads the word before the cursor as pending text (only while nothing is composed). */
    public void restorePendingText(InputContext settings) {
        if (!mComposer.isComposingWord()) {
            mComposer.setPendingText(inputConnection.getWordBeforeCursor());
        }
    }

    /** Composes the pending word again, so it can be corrected. */
    public void reapplyPendingText(InputContext settings) {
        CharSequence pending = mComposer.getPendingText();
        int cursor = inputConnection.getCursorPosition();
        if (pending.length() == 0 || cursor < pending.length()) {
            return;
        }
        if (!pending.toString().equals(inputConnection.getWordBeforeCursor())) {
            mComposer.setPendingText("");
            return;
        }
        inputConnection.setComposingRegion(cursor - pending.length(), cursor);
        mComposer.setTypedWord(pending);
        mComposer.setPendingText("");
    }

    public void clearPendingText() {
        mComposer.setPendingText("");
    }

    public void restoreComposingText(InputContext settings, boolean force) {
        if (mComposer.isComposingWord() && !force) {
            return;
        }
        restorePendingText(settings);
        reapplyPendingText(settings);
    }

    /** Ends the composition where it is, keeping its text. */
    public void resetComposing() {
        if (mComposer.isComposingWord()) {
            inputConnection.finishComposingText();
        }
        mComposer.reset();
        mComposer.setPendingText("");
    }

    // ---- editor, connection and cursor ----

    /**
     * Tries to take the editor's selection again; while the editor does not answer, the attempt
     * is posted again up to remainingTries times. Returns true once it succeeded.
     */
    public boolean handleCursorMove(boolean tryResumeSuggestions, int remainingTries, SimejiIME.KeyboardHandler handler) {
        EditorInfo ei = ime.getCurrentInputEditorInfo();
        int start = ei != null ? ei.initialSelStart : -1;
        int end = ei != null ? ei.initialSelEnd : -1;
        if (inputConnection.getSelectionStart() >= 0) {
            start = inputConnection.getSelectionStart();
            end = inputConnection.getSelectionEnd();
        }
        if (!inputConnection.resetCaches(start, end, false)) {
            if (remainingTries > 0 && handler != null) {
                handler.postCandidateRefresh(tryResumeSuggestions, remainingTries - 1);
                return false;
            }
        }
        inputConnection.fixCursorPosition();
        if (tryResumeSuggestions && handler != null) {
            handler.postStateUpdate(true, false);
        }
        return true;
    }

    /**
     * Follows the editor's selection update. A move that is not the result of typing (the cursor
     * left the composed word, or a selection was made) ends the composition. Returns true when the
     * selection changed, so the keyboard's shift state is refreshed.
     */
    public boolean handleGesture(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                 InputContext settings, boolean isMainView) {
        boolean moved = oldSelStart != newSelStart || oldSelEnd != newSelEnd;
        int expectedStart = inputConnection.getSelectionStart();
        inputConnection.setSelection(newSelStart, newSelEnd);
        if (!moved) {
            return false;
        }
        boolean byTyping = mComposer.isComposingWord() && newSelStart == newSelEnd
                && (expectedStart < 0 || newSelStart == expectedStart
                || newSelStart == oldSelStart + 1 || newSelStart == oldSelStart - 1);
        if (!byTyping && mComposer.isComposingWord()) {
            resetComposing();
        }
        return true;
    }

    /** Same as handleGesture's bookkeeping, for a selection the candidate bar reads back. */
    public void updateSelectionState(int selStart, int selEnd, boolean finishComposing) {
        inputConnection.setSelection(selStart, selEnd);
        if (finishComposing) {
            resetComposing();
        }
    }

    public void onInputConnectionSet(InputConnection connection) {
        // Only a change of the text the keys go to ends the composition: the candidate bar sets
        // no connection again on each of its view switches, while a word is composed.
        if (connection != connectionOverride) {
            resetComposing();
        }
        connectionOverride = connection;
        inputConnection.setConnection(connection);
    }

    /** The editor goes away: the composed word stays as typed. */
    public void finishInput() {
        resetComposing();
        inputConnection.clear();
        mLastSuggestions = KeyboardCallback.EMPTY;
    }

    public void onOrientationChanged(InputContext settings) {
        resetComposing();
    }

    /** The editor's auto-caps flags at the cursor (0 when auto-caps is off or nothing is known). */
    public int getEditorFlags(InputContext settings) {
        if (settings == null || !settings.autoCapEnabled) {
            return 0;
        }
        EditorInfo ei = ime.getCurrentInputEditorInfo();
        if (ei == null || ei.inputType == InputType.TYPE_NULL) {
            return 0;
        }
        if (mComposer.isComposingWord()) {
            // Within a word only a shift-locked word keeps capitals coming.
            return mComposer.isAllCaps() ? (TextUtils.CAP_MODE_CHARACTERS & ei.inputType) : 0;
        }
        return inputConnection.getCursorCapsMode(ei.inputType);
    }

    public int getUndoCursor() {
        return NOT_A_RECAPITALIZE_MODE;
    }

    public int getCurrentLanguageMode(InputContext settings) {
        return getEditorFlags(settings);
    }

    public int getCurrentModeIndex() {
        return getUndoCursor();
    }

    public void setCombiningRules(String rules, InputContext settings) {
        mComposer.setCombiningRules(rules);
    }

    /** A language change: the composed word is kept as typed and the new rules apply. */
    public void updateCombiningRules(String rules, InputContext settings) {
        resetComposing();
        mComposer.setCombiningRules(rules);
    }
}
