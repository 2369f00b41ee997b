/*
 * Implements the input method service by forwarding each framework input callback (start or finish
 * of input and of the input view) to KeyboardHandler. The handler either runs the work at once
 * through the private *Internal methods, which call the superclass and then the ImeCoordinator in
 * mController, or records it as a pending flag while a reset-view marker message sits in its
 * queue. KeyboardHandler also turns suggestion updates, candidate refreshes, keyboard config
 * changes and dictionary-load timing into handler messages, and reaches the service only through
 * getOwner(), which may return null. onComputeInsets, onEvaluateFullscreenMode and
 * updateFullscreenMode share the floating flag from mController's settings to size the window.
 * onCreate registers the broadcast receiver, the headset listener and the selection-listener list,
 * and onDestroy releases all three.
 */
package com.baidu.simeji;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.inputmethodservice.ExtractEditText;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.popup.PopupViewContainer;
import com.keyboard.lezhuan.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.theme.InputController;
import app.theme.ImeCoordinator;
import app.theme.InputContext;
import app.theme.InputLanguage;
import app.theme.InputLogic;
import app.theme.InputViewController;
import app.theme.ImeInputController;
import app.theme.FeedbackPlayer;
import app.theme.TextBuffer;
import app.theme.KeyboardCallback;
import app.theme.Composer;
import app.theme.KeyboardLayout;
import app.theme.KeyboardState;
import app.theme.SettingsProvider;
import app.theme.Coordinates;
import app.theme.ImeInitializer;
import app.theme.WeakOwnerHandler;
import app.theme.KeyboardLocaleUtil;
import app.theme.ViewLayoutHelper;
import app.theme.PinyinSession;
import app.theme.TestConfig;
import app.theme.HeadsetStateMonitor;
import app.theme.SimejiEventDispatcher;
import app.theme.LayoutFactory;
import app.theme.DownloadManager;
import app.theme.TimeTracker;
import app.theme.DisplayUtil;
import app.theme.TaskExecutor;
import app.theme.InputTimingStats;
import app.theme.KeyboardConfig;
import app.theme.KeyboardHeightHelper;
import app.theme.MushroomFont;
import app.theme.MultiProcessPrefs;
import app.theme.DefaultPrefs;
import app.theme.SuggestionPolicy;
import app.theme.KeyboardLog;

public class SimejiIME extends InputMethodService {

    static {
        // Runs once when the class is loaded, before the first service instance and its field
        // initializers are created.
        ImeInitializer.initialize();
    }

    public static final String TAG = SimejiIME.class.getSimpleName();

    /**
     * Created with this service as its owner. Every start and finish callback below is routed
     * through it, and onDestroy empties its queue.
     */
    public final KeyboardHandler mKeyboardHandler = new KeyboardHandler(this);

    /**
     * Submitted to TaskExecutor on every input-view start. It holds the service only through a
     * WeakReference, so a queued run does not keep a destroyed service reachable.
     */
    private final Runnable mCheckRunnable = new ImeWeakRunnable(this);
    /**
     * True until the first input-view start in this service instance. It selects the cold-start
     * timers once and the hot-start timers for every later start.
     */
    private boolean mFirstStart = true;
    public static int sCounter;

    private ForegroundStateListener mSessionListener = new ForegroundStateListener();

    private KeyboardActionReceiver mReceiver = new KeyboardActionReceiver();

    public final ImeCoordinator mController = new ImeCoordinator(this);

    /**
     * Passed to getKeyboardView whenever a keyboard view is built, in onCreateInputView and
     * refreshInputView.
     */
    private final boolean mIsLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public static boolean sFirstInputPending = true;

    /** The input type of the editor the input view was last started for. */
    public static int currentInputType;

    /**
     * Rebuilds the input view in place. It finishes only the view (finishingInput false), installs
     * a freshly built keyboard view, and restarts the view for the same editor with restarting
     * true. Fullscreen sizing is recomputed last because it reads the new input view. Both
     * callbacks go through KeyboardHandler, so they can be deferred while a reset window is open.
     */
    public void refreshInputView() {
        onFinishInputView(false);
        setInputView(mController.getKeyboardView(mIsLollipopOrLater));
        mController.refreshKeyboard();
        onStartInputView(getCurrentInputEditorInfo(), true);
        updateFullscreenMode();
    }

    /**
     * Refreshes the keyboard, asks for a relayout and then ends the controller's current input.
     * The view is not replaced.
     */
    public void resetKeyboardState() {
        mController.refreshKeyboard();
        mController.keyboardState.requestRelayout();
        mController.onEnd();
    }

    /**
     * With no keyboard laid out, it returns a new array from Coordinates.newCoordinateArray, sized
     * by points.length and filled using -1, -1, instead of mapping the points.
     */
    public int[] transformPoints(int[] points) {
        KeyboardLayout layout = mController.keyboardState.getKeyboard();
        return layout == null ? Coordinates.newCoordinateArray(points.length, -1, -1) : layout.getCoordinates(points);
    }

    public ImeCoordinator getInputController() {
        return mController != null ? mController : null;
    }

    public InputLogic getInputSession() {
        return mController != null ? mController.getInputLogic() : null;
    }

    public ImeInputController getEditorController() {
        return mController != null ? mController.getKeyboardSwitcher() : null;
    }

    /**
     * Returns null when mController is null or when there is no input logic, so callers must check
     * the result.
     */
    public Composer getSuggestionController() {
        if (mController != null) {
            InputLogic session = getInputSession();
            return session != null ? session.getSuggestionController() : null;
        }
        return null;
    }

    public TextBuffer getComposingController() {
        if (mController != null) {
            InputLogic session = getInputSession();
            return session != null ? session.getComposingController() : null;
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutFactory.install(this);
        // Loads the two message delays before any delayed message can be posted. Until this runs,
        // both delays are 0 and the related messages would fire without delay.
        mKeyboardHandler.loadDelays();
        mController.onStart();
        FeedbackPlayer.init(getApplicationContext());
        registerCloseReceiver();
        registerSessionListener();
        // The result of binding the decoder is only logged. A failed bind does not stop service
        // creation.
        boolean result = PinyinSession.getInstance().bindDecoder(this);
        KeyboardLog.logDebugTagged(TAG, "start pinyin ime service result = " + result);
        // The listener list exists only between onCreate and onDestroy. Outside that span,
        // addSelectionListener and removeSelectionListener return false.
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }

        // Before Lollipop, hardware acceleration is switched on explicitly on the window that
        // hosts the input view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow().getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }
    }

    @Override
    public void onDestroy() {
        mController.onDestroy();
        // A null token matches every message and callback, so no deferred work runs against the
        // torn-down controller. This also clears any pending reset-view marker.
        mKeyboardHandler.removeCallbacksAndMessages(null);
        unregisterCloseReceiver();
        PinyinSession.getInstance().unbindDecoder(this);
        unregisterSessionListener();
        super.onDestroy();
        IMEManager.watch(this);

        // Cleared last. After this, notifySelectionChanged does nothing.
        if (mListeners != null) {
            mListeners.clear();
            mListeners = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mController.onConfigurationChanged(newConfig);
        // Observers hear about the screen switch after the controller has handled the new
        // configuration and before the superclass does.
        SimejiEventDispatcher.getInstance().notifyObservers(ISimejiObserver.EventType.SCREEN_SWITCH);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateInputView() {
        return mController.getKeyboardView(mIsLollipopOrLater);
    }

    /**
     * Any candidates view that the framework or a caller sets is ignored.
     */
    @Override
    public void setCandidatesView(View view) {
    }

    @Override
    public View onCreateExtractTextView() {
        // Paints every direct child of the extract area white except the ExtractEditText itself. A
        // view that is not a ViewGroup is returned unchanged.
        View view = super.onCreateExtractTextView();
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0, n = vg.getChildCount(); i < n; i++) {
                View child = vg.getChildAt(i);
                if (!(child instanceof ExtractEditText)) {
                    child.setBackgroundColor(Color.WHITE);
                }
            }
        }
        return view;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        // The handler may defer this start until the 800 ms reset window ends (see
        // handleStartInput).
        mKeyboardHandler.handleStartInput(attribute, restarting);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        mKeyboardHandler.handleStartInputView(info, restarting);
        // Observers are notified even when the handler deferred or skipped the actual view start.
        SimejiEventDispatcher.getInstance().notifyObservers(ISimejiObserver.EventType.KEY_START);
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        // The saved font is reset and the font style cleared on every view finish, before the
        // handler decides whether to defer the rest.
        MushroomFont.resetSavedFont(this);
        MushroomFont.clearFontStyle();
        mKeyboardHandler.handleFinishInputView(finishingInput);
        SimejiEventDispatcher.getInstance().notifyObservers(ISimejiObserver.EventType.KEY_FINISH);
    }

    @Override
    public void onFinishInput() {
        mKeyboardHandler.handleFinishInput();
    }

    /**
     * Called only from KeyboardHandler. The superclass updates its editor state before the
     * controller is told about the new input.
     */
    private void startInputInternal(EditorInfo info, boolean restarting) {
        super.onStartInput(info, restarting);
        mController.onStartInput(info, restarting);
    }

    /**
     * The whole opening is bracketed by timing calls. In test mode, the three open-keyboard timers
     * are started and ended around it.
     */
    private void startInputViewInternal(EditorInfo info, boolean restarting) {
        if (TestConfig.testMode) {
            TimeTracker.startTimer("event_open_keyboard", null);
        }

        mController.keyboardState.checkStickerOption(info);

        // Queued on every view start, not only the first one.
        TaskExecutor.getInstance().submit(mCheckRunnable, true);
        // On the first start in this service instance, the multi-process flag
        // key_first_pick_keyboard is flipped from true to false. The first-entry timestamp is
        // therefore written at most once per installation, and then only the cold timers start.
        if (mFirstStart) {
            if (MultiProcessPrefs.getBoolean(this, "key_first_pick_keyboard", true)) {
                MultiProcessPrefs.putBoolean(this, "key_first_pick_keyboard", false);
                DefaultPrefs.putLong4(this, "key_first_time_enter_simeji_timestamp", System.currentTimeMillis());
            }
            if (TimeTracker.enabled) {
                TimeTracker.startTimer("event_open_keyboard_cold", null);
            }
            InputTimingStats.getInstance().startColdTimer();
            mFirstStart = false;
        } else {
            if (TimeTracker.enabled) {
                TimeTracker.startTimer("event_open_keyboard_hot", null);
            }
            InputTimingStats.getInstance().startHotTimer();

        }

        // The superclass runs before the controller, and fullscreen sizing runs after both, so it
        // sees the view the controller has set up.
        super.onStartInputView(info, restarting);
        mController.onStartInputView(info, restarting);

        updateFullscreenMode();

        // The keyboard refresh is posted with mShiftDelayMs delay. Repeated starts within that
        // delay collapse into one refresh.
        mKeyboardHandler.postKeyboardRefresh();

        // Both end timers are called whichever start timer ran, hot or cold.
        InputTimingStats.getInstance().endHotTimer();
        InputTimingStats.getInstance().endColdTimer();
        if (TestConfig.testMode) {
            TimeTracker.endTimer("event_open_keyboard", null);
            TimeTracker.endTimer("event_open_keyboard_cold", null);
            TimeTracker.endTimer("event_open_keyboard_hot", null);
        }
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();

        // After the window is shown, the controller flushes its state and the showing is announced
        // with an app-wide broadcast.
        mController.onFlush();
        sendBroadcast(new Intent("com.input.funnykeyboard.action.KEYBOARD_WINDOW_SHOWN"));
        KeyboardLog.logDebugTagged(TAG, "keyboard showing");
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        // The controller resets its keyboard before the hidden broadcast is sent.
        mController.onResetKeyboard();
        sendBroadcast(new Intent("com.input.funnykeyboard.action.KEYBOARD_WINDOW_HIDDEN"));
    }

    private void finishInputInternal() {
        // The superclass finishes input first, then the controller's onWindowHidden runs.
        super.onFinishInput();
        mController.onWindowHidden();
    }

    private void finishInputViewInternal(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        mController.onFinishInputView(finishingInput);
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        // With a docked keyboard, the controller may treat the selection change as a gesture. It
        // is told whether the current view type is 0 or 13, and when it reports the change as
        // handled, the keyboard state is refreshed from getCursorStart and getCursorEnd.
        InputContext ctx = mController.getSettings();
        if (!ctx.isFloating) {
            if (mController.handleGesture(oldSelStart, oldSelEnd, newSelStart, newSelEnd, ctx, mController.keyboardState.isViewType(0) || mController.keyboardState.isViewType(13))) {
                mController.keyboardState.refreshKeyboardState(getCursorStart(), getCursorEnd());
            }
        }

        // A new selection start of 0 resets the current suggestion engine, whatever the keyboard
        // mode.
        if (newSelStart == 0) {
            mController.suggestionManager.getCurrentEngine().reset();
        }
        // Listeners receive the raw framework values last, after the keyboard has reacted.
        notifySelectionChanged(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
    }

    @Override
    public void onExtractedTextClicked() {
        // The default extract-text handling runs only when settings report no suggestions.
        // Otherwise the click is swallowed, and the same rule applies to cursor movement below.
        if (!mController.getSettings().hasSuggestions()) {
            super.onExtractedTextClicked();
        }
    }

    @Override
    public void onExtractedCursorMovement(int dx, int dy) {
        if (!mController.getSettings().hasSuggestions()) {
            super.onExtractedCursorMovement(dx, dy);
        }
    }

    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);

        // Without an input view, the superclass insets are kept unchanged.
        View view = mController.keyboardState.getInputView();
        if (view != null) {
            final InputContext settings = mController.getSettings();

            int height = view.getHeight();
            // A floating keyboard puts the content and visible insets at the view's full height
            // and leaves the touchable insets as the superclass set them.
            if (settings.isFloating) {
                outInsets.contentTopInsets = (height);
                outInsets.visibleTopInsets = (height);
            } else {
                // For a docked keyboard the top is measured from the view's bottom, and
                // subtracting a negative popup offset lowers the top. Example: height 1000, total
                // keyboard height 600, offset -4 gives top 404, so the touchable region runs from
                // y 404 to y 1100 across the full width.
                int top = height - KeyboardHeightHelper.getTotalHeight(this) - getPopupOffset();
                int width = view.getWidth();
                // Extends the touchable region 100 px below the view's measured height.
                height += 100;
                outInsets.touchableInsets = (Insets.TOUCHABLE_INSETS_REGION);
                outInsets.touchableRegion.set(0, top, width, height);
                outInsets.contentTopInsets = (top);
                outInsets.visibleTopInsets = (top);
            }
        }
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        // Fullscreen (extract) mode needs every condition to pass: docked, landscape orientation,
        // the editor not forbidding fullscreen, the resource setting allowing it, and the editor
        // not forbidding extract UI. A null EditorInfo passes both editor checks.
        InputContext settings = mController.getSettings();
        if (settings.isFloating) {
            return false;
        }

        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }

        // This is the overridden method, so while a fallback EditorInfo is installed its
        // imeOptions decide the two flag checks.
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        if (editorInfo != null && (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_FULLSCREEN) != 0) {
            return false;
        }

        if (!SettingsProvider.isFullscreenAllowed(getResources())) {
            return false;
        }

        if (editorInfo != null && (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public void updateFullscreenMode() {
        Window w = getWindow().getWindow();
        // The IME window always fills its parent's height. Only the input area and the input view
        // switch between the two heights.
        ViewLayoutHelper.setHeight(w, WindowManager.LayoutParams.MATCH_PARENT);

        InputView inputView = mController.keyboardState.getInputView();
        if (inputView != null) {
            // In fullscreen mode the input area wraps its content, leaving room for the extract
            // view. Otherwise it fills the window and pins the keyboard to the bottom.
            int layoutHeight = isFullscreenMode() ? ViewGroup.LayoutParams.WRAP_CONTENT :
                    ViewGroup.LayoutParams.MATCH_PARENT;

            View view = w.findViewById(android.R.id.inputArea);
            ViewLayoutHelper.setHeight(view, layoutHeight);
            ViewLayoutHelper.setGravity(view, Gravity.BOTTOM);

            ViewLayoutHelper.setHeight(inputView, layoutHeight);
        }
        // The superclass runs after the heights are set, so it lays out with them.
        super.updateFullscreenMode();
    }

    public int getCursorStart() {
        // Returns inputLogic.getEditorFlags for the current settings. It is the first position
        // value passed to refreshKeyboardState and applyEditorInfo.
        return mController.inputLogic.getEditorFlags(mController.getSettings());
    }

    public int getCursorEnd() {
        // Returns inputLogic.getUndoCursor. It is the second position value passed alongside
        // getCursorStart.
        return mController.inputLogic.getUndoCursor();
    }

    public void handleInputEvent(InputLanguage input) {
        mController.setInputLanguage(input);
    }

    private void updateKeyboardView(MainKeyboardView keyboardView, KeyboardCallback callback, InputContext settings) {
        // The input mode is always updated. The gesture preview is shown only when a keyboard view
        // exists.
        mController.onInputModeChanged(callback);
        if (keyboardView != null) {
            // Null settings count as showing candidates. Otherwise all three must hold:
            // suggestions shown, settings enabled and not suppressed. For example, enabled but
            // suppressed gives false.
            boolean showSimplifiedCandidate = settings == null
                    || (settings.attributes.showSuggestions && settings.isEnabled() && !settings.attributes.suppressSuggestions);
            keyboardView.showGesturePreview(callback, showSimplifiedCandidate);
        }
    }

    private void redrawKeyboardView(MainKeyboardView keyboardView, boolean isFloatingKeyboard) {
        // Runs only for a floating redraw, which the handler signals with arg1 equal to 1.
        if (keyboardView != null && isFloatingKeyboard) {
            keyboardView.g();
        }
    }

    public void onTextSent(String text) {

    }

    /**
     * When non-null, it replaces the framework's EditorInfo in getCurrentInputEditorInfo. That
     * affects fullscreen evaluation, refreshInputView and MSG_UPDATE_STATE.
     */
    private EditorInfo mFallbackEditorInfo;

    public void setInputConnection(InputConnection inputConnection) {
        // A null connection drops the fallback, so getCurrentInputEditorInfo goes back to the
        // framework's value. The input logic is told in both cases.
        if (inputConnection == null) {
            mFallbackEditorInfo = null;
        } else {
            ensureFallbackEditorInfo();
        }
        mController.inputLogic.onInputConnectionSet(inputConnection);
    }

    private void ensureFallbackEditorInfo() {
        if (mFallbackEditorInfo == null) {
            // Built once and reused for every later non-null connection. It describes a
            // single-line filter text field with a search action, no suggestions and this app's
            // package.
            mFallbackEditorInfo = new EditorInfo();
            mFallbackEditorInfo.imeOptions = EditorInfo.IME_ACTION_SEARCH;
            mFallbackEditorInfo.actionId = EditorInfo.IME_ACTION_SEARCH;
            mFallbackEditorInfo.inputType = EditorInfo.TYPE_CLASS_TEXT
                    | EditorInfo.TYPE_TEXT_VARIATION_FILTER
                    | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            mFallbackEditorInfo.packageName = getPackageName();
        }
    }

    public InputController getKeyboardSettings() {
        return mController.getInputHandler();
    }

    /** The keyboard's setting items that the mushroom menu toggles. */
    public SettingItems getSettingItems() {
        // Each call wraps the same provider in a new object.
        return new SettingItems(mController.inputManager);
    }

    public static final class SettingItems {
        /** The key-sound item: isEnabled/setEnabled read and write the sound setting. */
        public final SettingsProvider sound;

        SettingItems(SettingsProvider sound) {
            this.sound = sound;
        }
    }

    public void hideKeyboardWindow() {
        // Asks the framework to hide with no flags, then hides the window directly without
        // waiting.
        requestHideSelf(0);
        hideWindow();
    }

    private void registerSessionListener() {
        HeadsetStateMonitor.getInstance().addListener(mSessionListener);
    }

    private void unregisterSessionListener() {
        HeadsetStateMonitor.getInstance().removeListener(mSessionListener);
    }

    private void registerCloseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.input.funnykeyboard.action.CLOSE_KEYBOARD");
        filter.addAction("com.input.funnykeyboard.action.SWITCH_TO_TARGET_VIEW");
        // From API 33 the receiver is registered as not exported, so only this app's own
        // broadcasts or the system's can reach it. Earlier versions use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    private void unregisterCloseReceiver() {
        // Called only from onDestroy, after onCreate registered the receiver.
        unregisterReceiver(mReceiver);
    }

    /**
     * Serialises deferred keyboard work as messages and gates the four input callbacks. While an
     * MSG_RESET_VIEW marker is queued, finish and start callbacks are stored as flags and replayed
     * later by applyPendingActions.
     */
    public static final class KeyboardHandler extends WeakOwnerHandler<SimejiIME> {

        private static final int MSG_RESUME_SUGGESTIONS = 0;
        /**
         * No case handles this code. Only its presence in the queue matters: it is posted for 800
         * ms by handleStartInputView and removed early by resetForNewSession.
         */
        private static final int MSG_RESET_VIEW = 1;
        private static final int MSG_UPDATE_SUGGESTIONS = 2;
        private static final int MSG_UPDATE_KEYBOARD_CONFIG = 3;
        private static final int MSG_REFRESH_CANDIDATE = 4;
        private static final int MSG_START_LOAD_DICTIONARY = 5;
        private static final int MSG_COMPLETE_CALLBACK = 6;
        private static final int MSG_UPDATE_STATE = 7;
        private static final int MSG_LOAD_DICTIONARY_TIMEOUT = 8;
        private static final int MSG_REFRESH_KEYBOARD = 9;
        private static final int MSG_PENDING_KEYBOARD_UPDATE = 10;
        private static final int MSG_PENDING_KEYBOARD_TASK = 11;
        private static final int MSG_RESET_CALLBACK = 13;
        private static final int MSG_COMMIT_TEXT = 14;

        /**
         * Consumed by the MSG_PENDING_KEYBOARD_TASK case, which sends its text once and then marks
         * it completed.
         */
        private KeyboardConfig mPendingTask;
        /**
         * Both delays come from integer resources read in loadDelays and stay 0 if the owner is
         * gone at that point.
         */
        private int mSuggestionDelayMs;
        private int mShiftDelayMs;
        /**
         * Pending flags are set only while the reset marker is queued. They are replayed in
         * finish-view, finish, start order and then cleared.
         */
        private boolean mHasPendingStart;
        private boolean mHasPendingFinishView;
        private boolean mHasPendingFinish;
        /**
         * Set by resetForNewSession. The next restarting onStartInput consumes it and arms
         * mNeedsResume, and it starts false, so nothing happens before a reset.
         */
        private boolean mFirstInputPending;
        /**
         * Consumed by the next handleStartInputView, which opens the 800 ms reset window.
         */
        private boolean mNeedsResume;
        /**
         * The editor of the last started view. isSameInput compares against it to drop repeated
         * view starts during the reset window, and finishing the view clears it.
         */
        private EditorInfo mLastEditorInfo;

        public KeyboardHandler(SimejiIME service) {
            super(service);
        }

        public void loadDelays() {
            SimejiIME ime = getOwner();
            if (ime != null) {
                Resources res = ime.getResources();
                mSuggestionDelayMs = res.getInteger(R.integer.config_delay_in_milliseconds_to_update_suggestions);
                mShiftDelayMs = res.getInteger(R.integer.config_delay_in_milliseconds_to_update_shift_state);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Nothing runs once the owner is gone. Each case returns, except a payload-less
            // MSG_COMPLETE_CALLBACK, which continues into MSG_UPDATE_STATE.
            SimejiIME service = getOwner();
            if (service != null) {
                InputViewController keyboardState = service.mController.keyboardState;
                switch (msg.what) {
                    case MSG_RESUME_SUGGESTIONS: {
                        keyboardState.refreshKeyboardState(service.getCursorStart(), service.getCursorEnd());
                        return;
                    }

                    case MSG_UPDATE_SUGGESTIONS: {
                        // Drops any further queued suggestion updates, so a burst ends in a single
                        // update with this message's arguments.
                        cancelSuggestionUpdate();
                        InputContext context = service.mController.getSettings();
                        service.mController.inputLogic.updateSuggestions(context, msg.arg1, msg.arg2);
                        return;
                    }

                    case MSG_UPDATE_KEYBOARD_CONFIG: {
                        KeyboardConfig conf = (KeyboardConfig) msg.obj;
                        // The completed flag makes each config apply once, even if it arrives in
                        // more than one message.
                        if (conf != null && !conf.isCompleted()) {
                            // arg1 0 only changes the input mode. postPendingKeyboard sends 1 for
                            // a pending task, which updates the view and redraws it, and 2
                            // otherwise, which updates the view without redrawing.
                            if (msg.arg1 == 0) {
                                KeyboardCallback callback = conf.getCallback();
                                service.mController.onInputModeChanged(callback);
                            } else {
                                KeyboardCallback callback = conf.getCallback();
                                MainKeyboardView keyboardView = service.mController.keyboardState
                                        .getKeyboardView();
                                if (!callback.isEmpty()) {
                                    service.updateKeyboardView(keyboardView, callback, service.mController.getSettings());
                                }
                                service.redrawKeyboardView(keyboardView, msg.arg1 == 1);
                            }
                            conf.setCompleted();
                        }
                        return;
                    }
                    case MSG_REFRESH_CANDIDATE: {
                        // Runs only in the main view. If the input logic is missing, it is treated
                        // as having no pending text.
                        if (keyboardState.isMainViewType()) {
                            InputLogic session = service.getInputSession();
                            boolean hasPendingText = session != null && session.hasPendingText();
                            if (hasPendingText) {
                                // A negative cursor position means the composing text is
                                // abandoned. The composing buffer and suggestions are cleared
                                // (only when both controllers exist), and an empty candidate strip
                                // is shown.
                                if (service.getComposingController().getCursorPosition() < 0) {
                                    TextBuffer composingController = service.getComposingController();
                                    Composer suggestionController = service.getSuggestionController();
                                    if (composingController != null && suggestionController != null) {
                                        composingController.clear();
                                        suggestionController.reset();
                                    }
                                    keyboardState.updateCandidate(KeyboardCallback.EMPTY,
                                            KeyboardLocaleUtil.isRtlConfig(service.mController.getInputLanguage()), true);
                                    return;
                                }

                                InputContext context = service.mController.getSettings();
                                // With commitPending off, the pending text is reapplied at once.
                                // Otherwise it is dropped and composing text is restored by
                                // MSG_RESET_CALLBACK 100 ms later.
                                if (!context.config.commitPending) {
                                    session.reapplyPendingText(context);
                                } else {
                                    session.clearPendingText();
                                    postDelayedReset();
                                }
                            } else {
                                keyboardState.updateCandidate(KeyboardCallback.EMPTY,
                                        KeyboardLocaleUtil.isRtlConfig(service.mController.getInputLanguage()), true);
                            }
                        }
                        return;
                    }

                    case MSG_COMPLETE_CALLBACK: {
                        KeyboardConfig conf = (KeyboardConfig) msg.obj;
                        if (conf != null) {
                            // The suggestion is always applied. The candidate strip is updated
                            // only in the main view with a non-null callback while suggestions are
                            // shown, enabled and not suppressed, and that callback is then marked
                            // applied.
                            service.mController.inputLogic.applySuggestion(service.mController.getSettings(),
                                    conf.getCallback(), keyboardState.getKeyboardHost());
                            if (keyboardState.isMainViewType() && conf.getCallback() != null) {
                                if (service.mController.getSettings().attributes.showSuggestions) {
                                    if (service.mController.getSettings().isEnabled() && !service.mController.getSettings().attributes.suppressSuggestions) {
                                        conf.getCallback().applied = true;
                                        keyboardState.updateCandidate(conf.getCallback(),
                                                KeyboardLocaleUtil.isRtlConfig(service.mController.getInputLanguage()), true);
                                    }
                                }
                            }
                            return;
                        }
                        // without a payload the message is handled as a state update
                    }

                    case MSG_UPDATE_STATE: {
                        InputContext context = service.mController.getSettings();
                        // arg1 carries the boolean set by postCandidateRefresh and arg2 its int.
                        // Editor info and cursor values are reapplied only when the input logic
                        // reports a change.
                        if (service.mController.inputLogic.handleCursorMove(msg.arg1 == 1, msg.arg2, this)) {
                            keyboardState.applyEditorInfo(service.getCurrentInputEditorInfo(), context, service.getCursorStart(),
                                    service.getCursorEnd());
                        }
                        return;
                    }
                    case MSG_RESET_CALLBACK: {
                        InputContext context = service.mController.getSettings();
                        service.mController.inputLogic.restoreComposingText(context, false);
                        return;
                    }

                    case MSG_START_LOAD_DICTIONARY: {
                        // Arms the 2 s timeout before starting the reload. If it fires, it only
                        // logs; cancelTimeoutCheck disarms it.
                        postTimeoutCheck();
                        service.mController.reloadSuggestions();
                        service.mController.updateLocale();
                        return;
                    }

                    case MSG_COMMIT_TEXT: {
                        service.mController.onTextCommit((String) msg.obj);
                        return;
                    }

                    case MSG_PENDING_KEYBOARD_TASK: {
                        // Runs the stored task's text once, then marks the task completed.
                        if (mPendingTask != null && !mPendingTask.isCompleted()) {
                            service.mController.onTextInput(mPendingTask.settings.getText());
                            mPendingTask.setCompleted();
                        }
                        return;
                    }

                    case MSG_PENDING_KEYBOARD_UPDATE: {
                        KeyboardConfig conf = (KeyboardConfig) msg.obj;
                        if (conf != null && !conf.isCompleted()) {
                            KeyboardCallback callback = conf.getCallback();
                            // The callback's enabled state is copied from the config just before
                            // the mode change.
                            callback.enabled = conf.isEnabled();
                            service.mController.onInputModeChanged(callback);
                            conf.setCompleted();
                        }
                        return;
                    }

                    case MSG_LOAD_DICTIONARY_TIMEOUT: {
                        Log.i(TAG, "Timeout waiting for dictionary load");
                        return;
                    }

                    case MSG_REFRESH_KEYBOARD: {
                        // Refreshes from the current language mode and mode index, not from the
                        // cursor values used by MSG_RESUME_SUGGESTIONS.
                        keyboardState.refreshKeyboardState(service.mController.getCurrentLanguageMode(),
                                service.mController.getCurrentModeIndex());
                        return;
                    }
                }
            }
        }

        /**
         * Earlier queued updates are not removed here. The handler drops the remaining ones when
         * the first update runs.
         */
        public void postSuggestionUpdate(int v1, int v2, boolean delay) {
            SimejiIME service = getOwner();
            if (service != null) {
                Message msg = new Message();
                msg.what = MSG_UPDATE_SUGGESTIONS;
                msg.arg1 = v1;
                msg.arg2 = v2;
                // The delayed path waits 100 ms. The immediate path jumps ahead of everything
                // already queued. Each path starts its own pair of timers named for prediction or
                // plain suggestions.
                if (delay) {
                    sendMessageDelayed(msg, 100);
                    if (TimeTracker.enabled) {
                        String type = getOwner().getSuggestionController().getTypedWord();
                        Bundle b = new Bundle();
                        b.putString("typeword", type);
                        TimeTracker.startTimer("event_get_suggestions_predict_total", b);
                        TimeTracker.startTimer("event_update_suggestion_predict_prepare", b);
                    }
                } else {
                    sendMessageAtFrontOfQueue(msg);
                    if (TimeTracker.enabled) {
                        String type = getOwner().getSuggestionController().getTypedWord();
                        Bundle b = new Bundle();
                        b.putString("typeword", type);
                        TimeTracker.startTimer("event_get_suggestions_total", b);
                        TimeTracker.startTimer("event_update_suggestion_prepare", b);
                    }
                }
                InputTimingStats.getInstance().startSugTotalTimer();
            }
        }

        public void postDictionaryLoadStart() {
            sendMessage(obtainMessage(MSG_START_LOAD_DICTIONARY));
        }

        /**
         * Debounced: each call removes the queued reset and restarts the 100 ms wait, so only the
         * last of a burst runs.
         */
        public void postDelayedReset() {
            removeMessages(MSG_RESET_CALLBACK);
            sendMessageDelayed(obtainMessage(MSG_RESET_CALLBACK), 100);
        }

        public void postStateUpdate(boolean shift, boolean delay) {
            SimejiIME service = getOwner();
            // Posts nothing while settings are disabled. Otherwise it replaces any queued
            // candidate refresh, with the shift flag in arg1 and mSuggestionDelayMs as the
            // optional delay.
            if (service != null && service.mController.getSettings().isEnabled()) {
                removeMessages(MSG_REFRESH_CANDIDATE);
                if (delay) {
                    sendMessageDelayed(obtainMessage(MSG_REFRESH_CANDIDATE, shift ? 1 : 0, 0), mSuggestionDelayMs);
                } else {
                    sendMessage(obtainMessage(MSG_REFRESH_CANDIDATE, shift ? 1 : 0, 0));
                }
            }
        }

        /**
         * Replaces any queued state update and sends it without delay. The int travels in arg2 and
         * is handed to handleCursorMove; it does not delay this message.
         */
        public void postCandidateRefresh(boolean rtl, int delay) {
            removeMessages(MSG_UPDATE_STATE);
            sendMessage(obtainMessage(MSG_UPDATE_STATE, rtl ? 1 : 0, delay, null));
        }

        public void postTimeoutCheck() {
            // Not deduplicated, so each dictionary load that has not been cancelled queues its own
            // 2 s check.
            sendMessageDelayed(obtainMessage(MSG_LOAD_DICTIONARY_TIMEOUT), 2000);
        }

        public void cancelTimeoutCheck() {
            removeMessages(MSG_LOAD_DICTIONARY_TIMEOUT);
        }

        public boolean hasTimeoutPending() {
            return hasMessages(MSG_LOAD_DICTIONARY_TIMEOUT);
        }

        /**
         * Reports a queued MSG_REFRESH_CANDIDATE, the message that postStateUpdate posts.
         */
        public boolean hasPendingResumeSuggestions() {
            return hasMessages(MSG_REFRESH_CANDIDATE);
        }

        public void cancelResumeSuggestions() {
            removeMessages(MSG_REFRESH_CANDIDATE);
        }

        public void cancelSuggestionUpdate() {
            removeMessages(MSG_UPDATE_SUGGESTIONS);
        }

        public boolean hasSuggestionPending() {
            return hasMessages(MSG_UPDATE_SUGGESTIONS);
        }

        /**
         * Debounced by mShiftDelayMs. A new call replaces the queued cursor refresh and restarts
         * the wait.
         */
        public void postCursorUpdate() {
            removeMessages(MSG_RESUME_SUGGESTIONS);
            sendMessageDelayed(obtainMessage(MSG_RESUME_SUGGESTIONS), mShiftDelayMs);
        }

        public void postKeyboardRefresh() {
            removeMessages(MSG_REFRESH_KEYBOARD);
            sendMessageDelayed(obtainMessage(MSG_REFRESH_KEYBOARD), mShiftDelayMs);
        }

        public void postPendingKeyboard(KeyboardConfig config, boolean pendingTask) {
            removeMessages(MSG_UPDATE_KEYBOARD_CONFIG);
            // Replaces any queued config message. The boolean maps to arg1 1 for true and 2 for
            // false.
            obtainMessage(MSG_UPDATE_KEYBOARD_CONFIG, pendingTask ? 1 : 2, 0, config).sendToTarget();
        }

        public void postTaskCompletion(KeyboardConfig config) {
            // Not deduplicated. A null config leaves arg1 and arg2 at 0, so it continues into
            // MSG_UPDATE_STATE as handleCursorMove(false, 0, this).
            obtainMessage(MSG_COMPLETE_CALLBACK, config).sendToTarget();
        }

        public void resetForNewSession() {
            // Closes the reset window at once and drops pending callbacks without replaying them.
            // The next restarting start then arms a new window.
            removeMessages(MSG_RESET_VIEW);
            clearPendingFlags();
            mFirstInputPending = true;
            SimejiIME ime = getOwner();
            // Ends the controller's input and updates the shift state only while the input view is
            // shown.
            if (ime != null && ime.isInputViewShown()) {
                ime.mController.onEnd();
                ime.mController.keyboardState.onShiftChanged();
            }
        }

        private void clearPendingFlags() {
            mHasPendingFinishView = false;
            mHasPendingFinish = false;
            mHasPendingStart = false;
        }

        private void applyPendingActions(SimejiIME service, EditorInfo info, boolean restarting) {
            if (mHasPendingFinishView) {
                // The stored finish flag becomes finishingInput for the view finish. A pending
                // start is run with the info of the callback that triggers the replay, which is
                // null when replayed from handleFinishInput.
                service.finishInputViewInternal(mHasPendingFinish);
            }
            if (mHasPendingFinish) {
                service.finishInputInternal();
            }
            if (mHasPendingStart) {
                service.startInputInternal(info, restarting);
            }
            clearPendingFlags();
        }

        public void handleStartInput(EditorInfo info, boolean restarting) {
            // The suggestion policy and font style are refreshed on every start, even when the
            // start itself is deferred.
            SuggestionPolicy.update(getOwner(), info);
            MushroomFont.loadFontStyle();
            if (hasMessages(MSG_RESET_VIEW)) {
                mHasPendingStart = true;
            } else {
                // The first restarting start after resetForNewSession arranges for the next view
                // start to open the reset window.
                if (mFirstInputPending && restarting) {
                    mFirstInputPending = false;
                    mNeedsResume = true;
                }

                SimejiIME service = getOwner();
                if (service != null) {
                    // Deferred callbacks run before this start so the lifecycle order is kept.
                    applyPendingActions(service, info, restarting);
                    service.startInputInternal(info, restarting);
                }
            }
        }

        public void handleStartInputView(EditorInfo info, boolean restarting) {
            // During the reset window, a view start for the same editor is dropped together with
            // any pending flags, and the existing view stays as it is.
            if (hasMessages(MSG_RESET_VIEW) && KeyboardState.isSameInput(info, mLastEditorInfo)) {
                clearPendingFlags();
            } else {
                if (mNeedsResume) {
                    mNeedsResume = false;
                    clearPendingFlags();
                    // The marker is queued before this start runs. This start proceeds, but
                    // callbacks arriving in the next 800 ms are deferred.
                    sendMessageDelayed(obtainMessage(MSG_RESET_VIEW), 800);
                }

                SimejiIME service = getOwner();
                if (service != null) {
                    applyPendingActions(service, info, restarting);
                    service.startInputViewInternal(info, restarting);
                    mLastEditorInfo = info;
                }
            }
        }

        public void handleFinishInputView(boolean finishingInput) {
            if (hasMessages(MSG_RESET_VIEW)) {
                mHasPendingFinishView = true;
            } else {
                SimejiIME service = getOwner();
                if (service != null) {
                    service.finishInputViewInternal(finishingInput);
                    mLastEditorInfo = null;
                }
            }
            // Stats sync and download cancellation run on every view finish, deferred or not.
            InputTimingStats.getInstance().syncDataAsync();
            DownloadManager.cancelAll();
        }

        public void handleFinishInput() {
            if (hasMessages(MSG_RESET_VIEW)) {
                mHasPendingFinish = true;
            } else {
                SimejiIME service = getOwner();
                if (service != null) {
                    // Replays deferred callbacks with no EditorInfo and restarting false, then
                    // finishes the input.
                    applyPendingActions(service, null, false);
                    service.finishInputInternal();
                }
            }
        }

        public void postPendingTask(KeyboardConfig task) {
            // Removes both the queued task and the queued update, then posts only the update for
            // this task.
            removeMessages(MSG_PENDING_KEYBOARD_TASK);
            removeMessages(MSG_PENDING_KEYBOARD_UPDATE);
            obtainMessage(MSG_PENDING_KEYBOARD_UPDATE, task).sendToTarget();
        }
    }

    /**
     * Handles the two actions registered in registerCloseReceiver. The switch action shows the
     * view type from its extra, which defaults to 0, and ignores intents with an empty action.
     */
    class KeyboardActionReceiver extends BroadcastReceiver {
        private KeyboardActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "com.input.funnykeyboard.action.CLOSE_KEYBOARD":
                        hideKeyboardWindow();
                        break;
                    case "com.input.funnykeyboard.action.SWITCH_TO_TARGET_VIEW":
                        int extra = intent.getIntExtra("com.input.funnykeyboard.extra.VIEW_TYPE", 0);
                        mController.keyboardState.showView(extra, false, false);
                        break;
                }
            }
        }
    }

    /**
     * Rebuilds the sound pool on each headset change, with 3 on connect and 2 on disconnect, then
     * reapplies the theme to the keys if a keyboard view exists.
     */
    class ForegroundStateListener implements HeadsetStateMonitor.HeadsetListener {
        private ForegroundStateListener() {
        }

        @Override
        public void onHeadsetConnected(Context context) {
            FeedbackPlayer.getInstance().createSoundPool(context, 3);
            MainKeyboardView keyboardView = mController.keyboardState.getKeyboardView();
            if (keyboardView != null) {
                keyboardView.reapplyThemeToKeys(true);
            }
        }

        @Override
        public void onHeadsetDisconnected(Context context) {
            FeedbackPlayer.getInstance().createSoundPool(context, 2);
            MainKeyboardView keyboardView = mController.keyboardState.getKeyboardView();
            if (keyboardView != null) {
                keyboardView.reapplyThemeToKeys(true);
            }
        }
    }

    /**
     * Keeps only a WeakReference, so the task queued on every view start does not keep the service
     * alive.
     */
    static class ImeWeakRunnable implements Runnable {
        private WeakReference<SimejiIME> imeRef;

        public ImeWeakRunnable(SimejiIME ime) {
            imeRef = new WeakReference<>(ime);
        }

        @Override
        public void run() {
            SimejiIME ime = imeRef.get();
            if (ime != null && DownloadManager.isWifiConnected(ime.getApplicationContext())) {
            }
        }
    }

    /**
     * ArrayList keeps duplicates, and remove drops only the first match. Listeners must not add or
     * remove listeners from inside a callback, because the for-each iterator would throw.
     */
    private ArrayList<SelectionListener> mListeners;

    public interface SelectionListener {
        void onSelectionUpdated(int start, int end, int newStart, int newEnd, int cStart, int cEnd);
    }

    public boolean addSelectionListener(SelectionListener listener) {
        return mListeners != null && mListeners.add(listener);
    }

    public boolean removeSelectionListener(SelectionListener listener) {
        return mListeners != null && mListeners.remove(listener);
    }

    public void notifySelectionChanged(int start, int end, int newStart, int newEnd, int cStart, int cEnd) {
        if (mListeners != null) {
            for (SelectionListener listener : mListeners) {
                listener.onSelectionUpdated(start, end, newStart, newEnd, cStart, cEnd);
            }
        }
    }


    @Override
    public EditorInfo getCurrentInputEditorInfo() {
        // While a fallback is installed, every caller, including the framework-facing paths, sees
        // the fallback's search-field settings.
        return mFallbackEditorInfo != null ?
                mFallbackEditorInfo : super.getCurrentInputEditorInfo();
    }

    private int getPopupOffset() {
        PopupViewContainer popupContainer = InputViewController.getInstance().getPopupContainer();
        // The 2 dp margin is always subtracted. Example: with dpToPx giving 4, no popup yields -4,
        // and a visible coin view yields its container height minus 4. The coin view takes
        // priority over the composing view.
        int margin = DisplayUtil.dpToPx(this, 2.0F);
        if (popupContainer == null) {
            return -margin;
        }
        if (popupContainer.isCoinViewVisible()) {
            return (int) getApplicationContext().getResources().getDimension(R.dimen.keyboard_popup_coin_progress_view_container_height) - margin;
        } else if (popupContainer.isComposingViewVisible()) {
            return (int) getApplicationContext().getResources().getDimension(R.dimen.keyboard_popup_composing_text_height) - margin;
        }
        return -margin;
    }
}
