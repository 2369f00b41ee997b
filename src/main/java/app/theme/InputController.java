package app.theme;

/**
 * Receives the keyboard's key actions: presses and releases, code and text input, batch (gesture)
 * input and suggestion picks. KeyEventHandler is the implementation the IME hands out; views that
 * are detached or not yet bound hold EMPTY_LISTENER or DEFAULT, which ignore every call.
 */
public interface InputController {

    InputController EMPTY_LISTENER = new Adapter();

    InputController DEFAULT = EMPTY_LISTENER;

    void onPressKey(int code, int repeatCount, boolean isSinglePointer);

    void onReleaseKey(int code, boolean withSliding);

    void processCodeInput(int code, int x, int y, boolean fromInnerKeyboard, boolean autocompleted);

    void onCodeInput(int code, int x, int y, boolean fromInnerKeyboard);

    void onTextInput(String text);

    void onStringInput(String text);

    void onCancelInput();

    void onStartBatchInput();

    void onUpdateBatchInput(InputState inputState);

    void onEndBatchInput(InputState inputState);

    void onCancelBatchInput();

    void onInputIdle();

    void onFinishSlidingInput();

    void onPickSuggestion(KeyboardCallback.Suggestion suggestion);

    void onPickCandidate(String candidate);

    /** One delete for a repeat listener that does not send key codes. */
    void performDelete();

    /** The intercept-input box hands its current text back when it is cleared. */
    void onClearInterceptInput(String text);

    /** Ignores every action. */
    class Adapter implements InputController {
        @Override public void onPressKey(int code, int repeatCount, boolean isSinglePointer) {}
        @Override public void onReleaseKey(int code, boolean withSliding) {}
        @Override public void processCodeInput(int code, int x, int y, boolean fromInnerKeyboard, boolean autocompleted) {}
        @Override public void onCodeInput(int code, int x, int y, boolean fromInnerKeyboard) {}
        @Override public void onTextInput(String text) {}
        @Override public void onStringInput(String text) {}
        @Override public void onCancelInput() {}
        @Override public void onStartBatchInput() {}
        @Override public void onUpdateBatchInput(InputState inputState) {}
        @Override public void onEndBatchInput(InputState inputState) {}
        @Override public void onCancelBatchInput() {}
        @Override public void onInputIdle() {}
        @Override public void onFinishSlidingInput() {}
        @Override public void onPickSuggestion(KeyboardCallback.Suggestion suggestion) {}
        @Override public void onPickCandidate(String candidate) {}
        @Override public void performDelete() {}
        @Override public void onClearInterceptInput(String text) {}
    }
}
