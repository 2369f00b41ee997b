/*
 * Turns key presses, code points, strings, batch gestures and suggestion picks into calls on
 * InputLogic, or, for Chinese locales and mode-5 keyboards, on ImeInputController. It then pushes
 * the outcome back to the keyboard. Most paths go through applyResult, which refreshes the layout
 * and posts a suggestion update from the EventResult, and then tell InputViewController about the
 * key with the current language mode and mode index. The constructor subscribes to KEY_START and
 * KEY_FINISH events, which create and finish the typing-speed tracker that processCodeInput feeds.
 * Press feedback, both haptic and sound, is chosen in handleKeyVisual.
 */
package app.theme;

import android.text.TextUtils;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.baidu.simeji.ISimejiObserver;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.popup.PopupViewContainer;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;

public class KeyEventHandler implements ISimejiObserver, InputController {

    private final SettingsProvider inputManager;
    private final SimejiIME ime;
    private final InputViewController inputViewController;
    private final InputLogic inputLogic;
    private final ImeInputController keyboardSwitcher;
	/**
	 * Not null only between a KEY_START event with tracking enabled and the next KEY_FINISH.
	 */
	private TypeSpeedTracker keyTracker = null;

    public KeyEventHandler(SimejiIME ime, InputLogic logic, SettingsProvider inputManager, InputViewController inputViewController,
                           ImeInputController keyboardSwitcher) {
        this.ime = ime;
        this.inputLogic = logic;
        this.inputManager = inputManager;
        this.inputViewController = inputViewController;
        this.keyboardSwitcher = keyboardSwitcher;
        SimejiEventDispatcher.getInstance().addObserver(this, EventType.KEY_FINISH);
        SimejiEventDispatcher.getInstance().addObserver(this, EventType.KEY_START);
    }

    /**
     * Read fresh on every call, so each notification uses the settings snapshot that is current at
     * that moment.
     */
    private int getCurrentLocaleDictionary() {
        return this.inputLogic.getCurrentLanguageMode(this.inputManager.getCurrent());
    }

    private int getCurrentSuggestionMode() {
        return this.inputLogic.getCurrentModeIndex();
    }


    /**
     * y is not used here; it only drives the repeat filtering in handleKeyVisual.
     */
    @Override
    public void onPressKey(int x, int y, boolean more) {
        this.inputViewController.onKeyPressedFull(x,more, this.getCurrentLocaleDictionary(),getCurrentSuggestionMode());
        handleKeyVisual(x, y);
    }

    @Override
    public void onReleaseKey(int x, boolean more) {
        this.inputViewController.onKeyReleasedFull(x,more, this.getCurrentLocaleDictionary(),getCurrentSuggestionMode());
    }

    /**
     * Nothing happens without a keyboard view; arg1 and arg2 are turned into coordinates by the
     * view.
     */
    @Override
    public void processCodeInput(int what, int arg1, int arg2, boolean fromInnerKeyboard, boolean autocompleted) {
        MainKeyboardView keyboardView = this.inputViewController.getKeyboardView();
        if (keyboardView == null) {
            return;
        }

        int x = keyboardView.getKeyX(arg1);
        int y = keyboardView.getKeyY(arg2);
        int eventCode = what;

        switch (eventCode) {
            // Code -22 hides the keyboard window and stops processing, timed only in test mode.
            case -22:
                if (TestConfig.testMode) {
                    TimeTracker.startTimer("event_close_keyboard", null);
                }
                ime.hideKeyboardWindow();
                if (TestConfig.testMode) {
                    TimeTracker.endTimer("event_close_keyboard", null);
                }
                return;
            // Code 10 is ignored while view type 16 is shown.
            case 10:
                if (this.inputViewController.isViewType(16)) {
                    return;
                }
                break;
            // Code -1 is passed on as -13 unless the current keyboard is an alphabet keyboard; the
            // Chinese path and the view notifications still receive the original code.
            case -1:
                KeyboardLayout keyboard = inputViewController.getKeyboard();
                if (keyboard == null || !keyboard.keyboardId.isAlphabetKeyboard()) {
                    eventCode = -13;
                }
        }

        KeyInput keyInput = KeyEventHandler.createKeyInput(eventCode, x, y, fromInnerKeyboard);

        // In a Chinese locale the switcher handles the key first, and the view controller is told
        // only when the switcher does not consume it. Otherwise the input logic handles the key,
        // and the candidate key is handled only when the logic asked for no suggestion update.
        if (ImeInputController.isChineseLocale()) {
            if (!keyboardSwitcher.onKeyEvent(what, autocompleted)) {
                inputViewController.onKeyPressedWithArgs(
                        what,
                        getCurrentLocaleDictionary(),
                        this.getCurrentSuggestionMode());
            }
        } else {
            EventResult result = this.inputLogic.onCodeInput(inputManager.getCurrent(), keyInput,
                    this.inputViewController.getKeyboardHost().getMainView(),
                    this.inputViewController.getKeyboardHost().getCandidateView(), ime.mKeyboardHandler);

            this.applyResult(result);

            if (!result.needsSuggestionUpdate()) {
                inputViewController.handleCandidateKey(what);
            }

            inputViewController.onKeyPressedWithArgs(what, this.getCurrentLocaleDictionary(), this.getCurrentSuggestionMode());
        }
        PopupViewContainer popupViewContainer = InputViewController.getInstance().getPopupContainer();
        // Character and digit keys, but never enter, advance the visible coin progress by one and
        // count one typed key for the speed tracker.
        if ((!keyInput.isFunctional() || KeyCharUtils.isDigitKey(what))
                && !KeyCharUtils.isEnterKey(what)) {
            if (null != popupViewContainer && popupViewContainer.isCoinViewVisible()) {
                popupViewContainer.setCurrentProgressValue(popupViewContainer.getCurrentProgressValue() + 1);
            }
            if (keyTracker != null) {
                keyTracker.onKeyTyped();
            }
        }
    }

    @Override
    public void onCodeInput(int what, int arg1, int arg2, boolean fromInnerKeyboard) {
        this.processCodeInput(what, arg1, arg2, fromInnerKeyboard, false);
    }

    // Non-positive values are key codes without a code point; positive values are code points
    private static KeyInput createKeyInput(int value, int x, int y, boolean isMoving) {
        int keyCode;
        if (value <= 0) {
            keyCode = value;
            value = -1;
        } else {
            keyCode = 0;
        }
        return KeyInput.create(value, keyCode, x, y, isMoving);
    }

    /**
     * Layout state 1 refreshes the keyboard at once and state 2 posts a refresh. Suggestion mode
     * is 0 for an empty list, 3 for a prediction and 1 otherwise; highlight is sent as 1 or 0. No
     * update is posted while the suggestion strip is hidden.
     */
    private void applyResult(EventResult result) {
        switch (result.getLayoutSwitchState()) {
            case 1:
                this.inputViewController.refreshKeyboardState(getCurrentLocaleDictionary(), this.getCurrentSuggestionMode());
                break;
            case 2:
                this.ime.mKeyboardHandler.postKeyboardRefresh();
                break;
            default:
                break;
        }
        if (result.needsSuggestionUpdate() && !this.inputManager.isSuggestionStripHidden()) {
            int suggestionMode =
                    result.suggestedWords.isEmpty() ? 0 : (result.suggestedWords.isPrediction() ? 3 : 1);
            this.ime.mKeyboardHandler.postSuggestionUpdate(suggestionMode, result.shouldHighlight() ? 1 : 0, false);
        }
    }

    @Override
    public void onTextInput(String additionalText) {
        // Text starting with "." is input as one string. Other text is sent one code point at a
        // time as code input without coordinates.
        if (additionalText.startsWith(".")) {
            onStringInput(additionalText);
        } else {
            // Advancing by code points keeps a surrogate pair together as one code input; -1
            // coordinates mark input that has no key position.
            for (int i = 0; i < additionalText.length(); i = additionalText.offsetByCodePoints(i, 1)) {
                onCodeInput(additionalText.codePointAt(i), -1, -1, false);
            }
        }
    }

    @Override
    public void onCancelInput() {
        this.inputLogic.cancelInput();
    }

    /**
     * Does nothing when there is no keyboard; mode-5 keyboards and Chinese locales send the text
     * to the switcher, and other keyboards send it as composing, moving text.
     */
    @Override
    public void onStringInput(String string) {
        KeyboardLayout keyboard = InputViewController.getInstance().getKeyboard();
        if (keyboard != null) {
            if (keyboard.keyboardId.mode == 5 || ImeInputController.isChineseLocale()) {
                keyboardSwitcher.onTextSent(string);
            } else {
                inputText(string, true, true);
            }
        }
    }

    /**
     * After the result is applied, the view controller is notified with code -4, whatever the text
     * was.
     */
    public void inputText(String string, boolean isComposing, boolean isMoving) {
        KeyInput keyInput = KeyInput.fromText(string, 0);
        EventResult result = this.inputLogic.onTextInput(inputManager.getCurrent(), keyInput,
         this.inputViewController.getKeyboardHost().getMainView(), this.ime.mKeyboardHandler, isComposing, isMoving);
        this.applyResult(result);
        this.inputViewController.onKeyPressedWithArgs(-4, getCurrentLocaleDictionary(), getCurrentSuggestionMode());
    }

    @Override
    public void onStartBatchInput() {
        // The batching flag is set at the start and cleared on either end or cancel, so it stays
        // on only during a gesture.
        MainSuggestionView.setBatching(true);
        this.inputLogic.onStartBatchInput(inputManager.getCurrent(),
                this.inputViewController.getKeyboardHost(), this.ime.mKeyboardHandler);
    }

    @Override
    public void onUpdateBatchInput(InputState is) {
        this.inputLogic.onUpdateBatchInput(is);
    }

    @Override
    public void onEndBatchInput(InputState is) {
        MainSuggestionView.setBatching(false);
        this.inputLogic.onEndBatchInput(is);
    }

    @Override
    public void onCancelBatchInput() {
        MainSuggestionView.setBatching(false);
        inputLogic.onCancelBatchInput(ime.mKeyboardHandler);
    }

    @Override
    public void onInputIdle() {
    }

    /** One delete, as a tap on the delete key gives. */
    @Override
    public void performDelete() {
        onCodeInput(-5, -1, -1, false);
    }

    /** The intercept-input box's clear button: the box is emptied and the bar returns to its default. */
    @Override
    public void onClearInterceptInput(String text) {
        this.inputViewController.showCandidateText("");
    }

    @Override
    public void onFinishSlidingInput() {
        this.inputViewController.updateKeyboardState(getCurrentLocaleDictionary(), this.getCurrentSuggestionMode());
    }

    /**
     * The result is applied before the view is told that a candidate was picked; the picked word
     * is then reported to the service.
     */
    @Override
    public void onPickSuggestion(KeyboardCallback.Suggestion suggestion) {
        EventResult result =
                this.inputLogic.onPickSuggestion(inputManager.getCurrent(),
                        suggestion,
                        this.inputViewController.getKeyboardHost().getMainView(),
                        this.inputViewController.getKeyboardHost().getCandidateView(), this.ime.mKeyboardHandler);
        this.applyResult(result);
        this.inputViewController.onCandidatePicked();
        this.ime.onTextSent(suggestion.word);

    }

    @Override
    public void onPickCandidate(String Candidate) {
        EventResult result =
                this.inputLogic.onPickCandidate(inputManager.getCurrent(),
                        Candidate,
                        this.inputViewController.getKeyboardHost().getMainView(),
                        this.inputViewController.getKeyboardHost().getCandidateView(), this.ime.mKeyboardHandler);
        this.applyResult(result);
        this.inputViewController.onCandidatePicked();
        this.ime.onTextSent(Candidate);
    }

    private void handleKeyVisual(int x, int y) {
        final MainKeyboardView kb = this.inputViewController.getKeyboardView();
        if (kb != null) {
            if (!kb.isDragging()) {
                // Repeated presses only give feedback on odd counts, and never for delete without a selection
                if (y > 0 && !((x != -5 || this.inputLogic.inputConnection.hasSelection()) && y % 2 != 0)) {
                    return;
                }

                Key key = null;
                KeyboardLayout keyboard = kb.getKeyboard();
                if (keyboard != null) {
                    key = keyboard.getKey(x);
                }

                FeedbackPlayer feedbackPlayer = FeedbackPlayer.getInstance();
                // Haptics fire only when y is zero and the key is not -32.
                if (y == 0 && (key == null || key.getCode() != -32)) {
                    feedbackPlayer.performHaptic(kb);
                }

                // A key's own sound resource takes priority over the default sound, and key -32
                // without one plays no sound.
                if (key != null) {
                    String keySound = key.getSoundResources();
                    if (!TextUtils.isEmpty(keySound)) {
                        feedbackPlayer.playSound(keySound);
                        return;
                    } else if (key.getCode() == -32) {
                        return;
                    }
                }
                this.playKeyFeedback(feedbackPlayer, x);
            }
        }
    }

    /**
     * The default key sound is skipped when the current theme type is 3.
     */
    private void playKeyFeedback(FeedbackPlayer feedbackPlayer, int x) {
        if (ThemeManager.getInstance().getCurrentThemeType() != 3) {
            feedbackPlayer.playKeySound(x);
        }
    }

    @Override
    public void onEvent(EventType type) {
        // A new tracker replaces any earlier one at each KEY_START while tracking is enabled;
        // KEY_FINISH finishes it and drops it.
        if (type == EventType.KEY_START) {
            if (TypeSpeedTracker.isTrackingEnabled()) {
                keyTracker = new TypeSpeedTracker();
            }
        } else if (type == EventType.KEY_FINISH) {
            if (keyTracker != null) {
                keyTracker.finish();
                keyTracker = null;
            }
        }
    }
}
