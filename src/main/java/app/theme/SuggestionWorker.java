/*
 * Runs suggestion requests on its own HandlerThread. A caller builds a KeyboardConfig with
 * createResult or createResultWithFlag; postResult stores it as the single pending result and
 * sends message 1. handleMessage takes the latest pending config and either answers it at once
 * with EMPTY, when it is already marked handled, or passes it to the controller's processResult.
 * request and requestFinal post only while the worker is enabled, checked under lock, and a final
 * request's callback disables the worker once its keyboard is posted.
 */
package app.theme;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.simeji.SimejiIME;

import app.theme.KeyboardMode.Mode;

import java.util.List;

class SuggestionWorker implements Handler.Callback {

    /**
     * isEnabled reads this without the lock, while dispatchRequest checks it under the lock.
     */
    private volatile boolean enabled;
    private final Object lock = new Object();
    private final Handler handler;

    /**
     * Holds only the latest request: a second post before handling overwrites the first, and
     * handleMessage removes the remaining message 1s so the newest config is processed once.
     */
    private KeyboardConfig pendingResult;

    private final SimejiIME ime;

    SuggestionWorker(SimejiIME ime) {
        // Started before getLooper, which on a started HandlerThread waits until its looper
        // exists.
        HandlerThread thread = new HandlerThread(SuggestionWorker.class.getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper(), this);
        this.ime = ime;
    }

    /**
     * A null token removes every pending message and runnable on this thread, including
     * suggestion-picked runnables.
     */
    public void clearMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // posted by postResult
            case 1:
                handler.removeMessages(1);
                KeyboardConfig result = pendingResult;
                if (result != null) {
                    // Handled means createResultWithFlag had no keyboard or no composer copy; the
                    // mode is still called with EMPTY so the caller gets a reply.
                    if (result.isHandled()) {
                        result.mode.onResult(result, KeyboardCallback.EMPTY);
                        break;
                    }
                    ime.mController.suggestionManager.processResult(result);
                }
                break;
        }
        return true;
    }

    void enable() {
        synchronized (lock) {
            enabled = true;
        }
    }

    boolean isEnabled() {
        return enabled;
    }

    /**
     * The input state is set on the composer before building, so the config's copy includes it. A
     * final request has width 3 and others width 2; x becomes the height.
     */
    private void dispatchRequest(final InputState inputState, final int x, final boolean requestFinalResult) {

        synchronized (lock) {
            if (enabled) {
                ime.mController.inputLogic.mComposer.setInputState(inputState);
                postResult(createResult(requestFinalResult ? 3 : 2, x, new Mode() {
                    @Override
                    public void onResult(KeyboardConfig config, KeyboardCallback callback) {
                        // An empty result falls back to the last suggestions shown.
                        if (callback.isEmpty()) {
                            callback = ime.mController.inputLogic.mLastSuggestions;
                        }

                        // keep at most three suggestions
                        List<KeyboardCallback.Suggestion> suggestions = callback.getSuggestions();
                        if (suggestions != null) {
                            for (int i = suggestions.size() - 1; i >= 0; i--) {
                                if (i >= 3) {
                                    suggestions.remove(i);
                                }
                            }
                        }
                        config.setCallback(callback);
                        ime.mKeyboardHandler.postPendingKeyboard(config, requestFinalResult);
                        // After a final result, later requests are dropped until enable() is
                        // called, and a pending task is posted for the config.
                        if (requestFinalResult) {
                            enabled = false;
                            ime.mKeyboardHandler.postPendingTask(config);
                        }
                    }
                }));
            }
        }
    }

    void request(InputState inputState, int x) {
        dispatchRequest(inputState, x, false);
    }

    void disable() {
        synchronized (lock) {
            enabled = false;
        }
    }

    void requestFinal(InputState inputState, int x) {
        dispatchRequest(inputState, x, true);
    }

    void postResult(KeyboardConfig result) {
        if (handler != null) {
            pendingResult = result;
            handler.obtainMessage(1).sendToTarget();
        }
    }

    public Looper getLooper() {
        if (handler != null) {
            return handler.getLooper();
        }
        return null;
    }

    public KeyboardConfig createResult(int type, int x, Mode mode) {
        // Flag 0 means the config is built with setEnabled(false).
        return createResultWithFlag(type, x, 0, mode);
    }

    /**
     * Without a keyboard or a composer copy, this returns a handled placeholder. Otherwise it
     * restores pending text when nothing is typed and refreshes the composing state. It then
     * snapshots the composer so later typing doesn't change this request, and batch input selects
     * dictionary config mode 2 rather than 1.
     */
    public KeyboardConfig createResultWithFlag(int type, int x, int y, Mode mode) {
        KeyboardConfig keyboardConfig = null;
        KeyboardLayout currentLayout = ime.mController.keyboardState.getKeyboard();
        if (currentLayout == null) {
            keyboardConfig = new KeyboardConfig.ConfigBuilder().setMode(mode).build();
            keyboardConfig.setHandled();
        } else {
            InputContext context = ime.mController.getSettings();
            InputLogic inputLogic = ime.mController.inputLogic;
            if (TextUtils.isEmpty(inputLogic.mComposer.getTypedWord())) {
                inputLogic.restorePendingText(context);
            }
            Composer composer = inputLogic.mComposer;
            composer.setComposingState(inputLogic.getComposingState(context,
                    ime.mController.keyboardState.getKeyboardHost().getMainView()));
            Composer copy = composer.copy();
            if (copy == null) {
                keyboardConfig = new KeyboardConfig.ConfigBuilder().setMode(mode).build();
                keyboardConfig.setHandled();
            } else {
                DictionaryConfig config = inputLogic.getDictionaryConfig(context.keyboardId, copy.isBatchInput() ? 2 : 1);
                SuggestionSettings settings = new SuggestionSettings(context.autoCorrectionEnabled,
                        context.nextWordPredictionEnabled, context.correctionSettings.threshold,
                        context.gestureInputEnabled, context.personalizationEnabled);
                keyboardConfig = new KeyboardConfig.ConfigBuilder()
                        .setMode(mode)
                        .setSettings(copy)
                        .setWidth(type)
                        .setHeight(x)
                        .setProximityInfo(currentLayout.getProximityInfo())
                        .setSuggestOptions(config)
                        .setExtras(settings)
                        .setGestureEnabled(context.gestureInputEnabled)
                        .setEnabled(y == 1)
                        .build();
            }
        }

        return keyboardConfig;
    }
}
