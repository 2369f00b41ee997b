/*
 * Connects the input method service's lifecycle callbacks to the settings provider, suggestion
 * controller, input logic, keyboard view controller and key handler that it creates around the
 * shared InputViewController singleton. onStart must run before the input view callbacks, because
 * it loads settings, registers this object as a settings listener, applies the theme and
 * initializes the view controller; onDestroy undoes those steps. onStartInputView and
 * onFinishInputView open and close each editing session. Settings, language, dictionary and
 * configuration changes come back through the listener methods, which reload dictionaries or
 * refresh the keyboard from the current settings snapshot. Broadcast receivers are registered and
 * unregistered on a background executor while holding a class-wide lock.
 */
package app.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.personalization.DictionaryDecayBroadcastReciever;
import com.baidu.simeji.IMEManager;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.dictionary.manager.DictionaryUpdateReceiver;
import com.baidu.simeji.inputmethod.dictionary.DictionaryInstallReceiver;
import com.baidu.simeji.inputview.popup.PopupViewContainer;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Locale;

public class ImeCoordinator implements SettingsProvider.ConfigListener, InputPanel, PredictionView.DictionaryListener {
	
	public static boolean enabled = true;
    /**
     * Source of the settings snapshot that getSettings returns; each loadSettings call here leads
     * back to onSettingsChanged and onLanguageChanged through the listener added in onStart.
     */
    public final SettingsProvider inputManager;
    public final SuggestionController suggestionManager;
    private final ImeInputController keyboardSwitcher;
    /**
     * The same InputViewController object that other code reaches through
     * InputViewController.getInstance(), so state changed here is seen everywhere.
     */
    public final InputViewController keyboardState;
    public final InputLogic inputLogic;
    /**
     * Built last in the constructor because it needs every other part; onTextInput and gesture
     * handling in this class go to inputLogic directly and do not pass through it.
     */
    private InputController inputHandler;
    private final SimejiIME ime;
    /** Switches of the Chinese keyboard's function keys. */
    public final ConfigManager configManager = new ConfigManager();
    /** The layout and split modes that keys -50 and -49 toggle. */
    public final LayoutController layoutController = new LayoutController();

    /**
     * Registered for both connectivity and ringer-mode actions, but it acts only on ringer-mode
     * changes, asking FeedbackPlayer to refresh its sound setting.
     */
    private final BroadcastReceiver ringerModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                FeedbackPlayer.getInstance().refreshSoundEnabled();
            }
        }
    };

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this process reach
     * it; it is built from suggestionManager in the constructor.
     */
    private final DictionaryUpdateReceiver dictionaryUpdateReceiver;
    private final BroadcastReceiver dictionaryInstallReceiver = new DictionaryInstallReceiver(this);

    /**
     * The order of construction follows the dependencies: suggestionManager needs inputManager,
     * inputLogic and the update receiver need suggestionManager, and the key handler needs all of
     * them.
     */
    public ImeCoordinator(SimejiIME simejiIME) {
        ime = simejiIME;

        keyboardState = InputViewController.getInstance();

        inputManager = new SettingsProvider();
        suggestionManager = new SuggestionController(ime, inputManager);
        inputLogic = new InputLogic(ime, this, suggestionManager);
        keyboardSwitcher = new ImeInputController(ime);
        dictionaryUpdateReceiver = new DictionaryUpdateReceiver(suggestionManager);

        inputHandler = new KeyEventHandler(ime, inputLogic, inputManager, keyboardState, keyboardSwitcher);
    }


    public InputLogic getInputLogic() {
        return inputLogic != null ? inputLogic : null;
    }

    public ImeInputController getKeyboardSwitcher() {
        return keyboardSwitcher != null ? keyboardSwitcher : null;
    }

    public void onStart() {
        KeyboardLocaleUtil.init(ime.getApplicationContext());
        this.inputManager.init(ime);
        this.inputManager.addListener(this);
        this.inputManager.loadSettings(ime);
        // When a theme change is pending and the previous theme id ends with ":piano", the
        // settings provider is released before the current theme is applied.
        if(MultiProcessPrefs.getBoolean(ime ,"key_need_change_theme",false)){
            String oldThemeId = MultiProcessPrefs.getString(ime,"key_current_theme_id",null);
            if(!TextUtils.isEmpty(oldThemeId) && oldThemeId.endsWith(":piano")){
                inputManager.release();
            }
        }
        ThemeManager.getInstance().applyCurrentTheme(ime);
        this.keyboardState.init(ime);
        // Registration runs on the executor so that onStart does not wait for it. The lock on
        // ImeCoordinator.class keeps it from interleaving with the unregistration posted by
        // onDestroy, and failures are logged instead of thrown.
        TaskExecutor.getInstance().execute(new Runnable(){
            @Override
            public void run() {

                synchronized(ImeCoordinator.class){
                    try{
                        registerReceivers();
                    }catch(Exception e){
                        Logs.logException(e);
                    }
                }
            }
        });
        DictionaryDecayBroadcastReciever.scheduleDecayAlarm(ime);
    }

    /**
     * Receiver removal is posted to the executor under the same lock as registration; the
     * remaining teardown runs at once in the reverse order of onStart.
     */
    public void onDestroy() {
        TaskExecutor.getInstance().execute(new Runnable(){
            @Override
            public void run() {

                synchronized(ImeCoordinator.class){
                    try{
                        unregisterReceivers();
                    }catch(Exception e){
                        Logs.logException(e);
                    }
                }
            }
        });
        this.suggestionManager.release();
        this.keyboardState.destroy();
        ThemeManager.getInstance().release();
        this.inputManager.removeListener(this);
        this.inputManager.destroy();
    }

    public void onStartInput(EditorInfo attribute,boolean restarting){
    }

    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        // A theme chosen while the keyboard runs (ThemeOption.apply, PluginThemeItem.applyTheme)
        // is flagged by key_need_change_theme and applied when the keyboard comes up again.
        if (MultiProcessPrefs.getBoolean(ime, "key_need_change_theme", false)) {
            ThemeManager.getInstance().applyCurrentTheme(ime);
        }
        // Starts true and is cleared when the input caches reset successfully or the device is in
        // landscape; it only matters on the full-restart path below.
        boolean panelNeedsReset = true;
        KeyboardHeightHelper.markDirty();
        MainKeyboardView keyboardView = this.keyboardState.getKeyboardView();
        InputContext settings = this.getSettings();
        if (keyboardView != null) {
            if (attribute != null) {
                SimejiIME.currentInputType = attribute.inputType;
            }
            // True exactly when the settings snapshot does not match the editor's info; in that
            // case settings are reloaded and re-read, so the later steps use the new snapshot.
            boolean inNonExtractMode = !settings.matchesEditorInfo(attribute) ? true : false;
            if (inNonExtractMode) {
                this.inputManager.loadSettings(ime);
                settings = this.getSettings();
            }

            // False only when the view is restarting and the settings still matched. For example,
            // restarting=true with matching settings gives false (restore path); restarting=false,
            // or a settings reload, gives true (full restart).
            boolean restartingEx = !(restarting && !inNonExtractMode) ? true : false;
            KeyboardMode keyboardMode = suggestionManager.dispatcher;
            // Combining rules, view preparation, locale reload and cache reset happen only in
            // portrait. The locale is reloaded only when the subtype's locale differs from the
            // dispatcher's.
            if (!settings.isLandscape) {
                this.inputLogic.setCombiningRules(SubtypeManager.getCurrentSubtype().getExtraValue("CombiningRules"), settings);
                this.keyboardSwitcher.prepareInputView();
                Locale locale = getLocale();
                if (locale != null && !locale.equals(keyboardMode.getLocale())) {
                    this.updateLocale();
                }

                // If the caches cannot be reset from the editor's initial selection, a candidate
                // refresh is posted and the panel reset stays pending. On success, the cursor is
                // fixed, a state update is posted and no panel reset is needed.
                if (!this.inputLogic.inputConnection.resetCaches(attribute.initialSelStart, attribute.initialSelEnd, false)) {
                    this.ime.mKeyboardHandler.postCandidateRefresh(restartingEx, 5);
                } else {
                    this.inputLogic.inputConnection.fixCursorPosition();
                    this.ime.mKeyboardHandler.postStateUpdate(true, false);
                    panelNeedsReset = false;
                }
            } else {
                panelNeedsReset = false;
            }

            // A full restart closes the view, reapplies the editor info and reports stats. A plain
            // restart with matching settings only restores and refreshes the keyboard for the
            // current language mode and mode index.
            if (restartingEx) {
                keyboardView.closing();
                this.keyboardState.applyEditorInfo(attribute, settings, this.getCurrentLanguageMode(), this.getCurrentModeIndex());

                StatsReportHelper.reportEventKey(attribute.packageName);
                StatsReportHelper.reportActiveLevelDefault(2);
                if (panelNeedsReset) {
                    this.keyboardState.resetPanel();
                }
            } else if (restarting) {
                this.keyboardState.restoreKeyboard(this.getCurrentLanguageMode(), this.getCurrentModeIndex());
                this.keyboardState.refreshKeyboardState(this.getCurrentLanguageMode(), this.getCurrentModeIndex());
            }
            // The session is keyed by the package of the service's current editor info, which can
            // differ from the attribute passed in.
            EditorInfo currentInputEditorInfo = ime.getCurrentInputEditorInfo();
            String packageName = currentInputEditorInfo.packageName;
            SessionTracker.getInstance().startSession(packageName);
            // The editor's package chooses the emoji source of the emoji panel.
            RecentEmojiPages.getInstance().setPackageName(packageName);
            this.keyboardState.onResume();
            // These view options are copied from the snapshot each time the input view starts, so
            // settings changed while the keyboard was hidden take effect here.
            keyboardView.setMainDictionaryAvailability(suggestionManager.getDictionaryEngine().isMainDictionaryAvailable());
            keyboardView.setKeyPreviewPopupEnabled(settings.keyPreviewPopupOn, settings.keyPreviewPopupDismissDelay);
            keyboardView.setSlidingKeyInputPreviewEnabled(settings.slidingKeyInputPreviewEnabled);
            keyboardView.setGestureHandlingEnabledByUser(settings.gestureInputEnabled, settings.gestureTrailEnabled,
                    settings.gestureFloatingPreviewEnabled);

            this.keyboardState.onInputViewReady();
            ResourceUtils.clearResourceCache();
            StatsReportHelper.reportOptimizerAlive(IMEManager.app);
            PopupViewContainer container = InputViewController.getInstance().getPopupContainer();
            if (container != null) {
                container.showCoinViewIfAvailable();
            }
            this.keyboardSwitcher.onInputViewShown();
        }
    }

    /**
     * Resets the keyboard to its default mode before clearing input state, so the next session
     * starts from the default. It also clears the hide and skin-apply flags, detaches the banner
     * image and its pending hide runnable, pauses and closes the views, and ends the tracking
     * session.
     */
    public void onFinishInputView(boolean finishingInput) {
        this.onStartInputDefault();
        this.resetInputState();
        MainKeyboardView keyboardView = this.keyboardState.getKeyboardView();
        final SimpleDraweeView bannerImage = this.keyboardState.getBannerImage();
        MultiProcessPrefs.putBoolean(ime, "key_hide_keyboard", false);
        MultiProcessPrefs.putBoolean(ime, "key_skin_apply", false);
        if (bannerImage != null) {
            bannerImage.setController(null);
            bannerImage.removeCallbacks(this.keyboardState.hideRunnable);
        }
        this.keyboardState.hidePopups();
        this.keyboardState.onPause();
        if (keyboardView != null) {
            keyboardView.closing();
        }
        this.keyboardState.onFinishInputView();
        this.keyboardSwitcher.onInputViewHidden();
        this.commitPendingText();
        if (this.suggestionManager.getCurrentEngine() != null) {
            this.suggestionManager.getCurrentEngine().onFinishInput();
        }
    }

    /**
     * Shared by onFinishInputView and by the switch into landscape in onConfigurationChanged.
     */
    private void resetInputState() {
        this.keyboardState.clearInputView();
        ime.mKeyboardHandler.cancelSuggestionUpdate();
        this.inputLogic.finishInput();
    }

    public void onWindowHidden() {

    }

    public void onConfigurationChanged(Configuration configuration) {
        InputContext settings = this.getSettings();
        // Compares the stored snapshot with the new configuration; either difference triggers a
        // settings reload. Turning from portrait to landscape sets both flags, so both blocks
        // below run.
        boolean orientationChanged = settings.orientation != configuration.orientation ? true : false;
        boolean landscapeChange = settings.isLandscape != SettingsProvider.isLandscape(configuration) ? true : false;
        if (orientationChanged || landscapeChange) {
            this.inputManager.loadSettings(ime);
            settings = this.getSettings();
        }

        // An orientation change resets the handler's session and tells the input logic and the
        // switcher before the theme is reapplied with the recomputed keyboard height.
        if (orientationChanged) {
            ime.mKeyboardHandler.resetForNewSession();
            this.inputLogic.onOrientationChanged(settings);
            this.keyboardSwitcher.onOrientationChanged();

            KeyboardHeightHelper.markDirty();
            //重新应用皮肤尺寸
            ThemeManager.getInstance().applyCurrentTheme(ime);
        }

        // Input state is cleared only on entering landscape, not on leaving it.
        if (landscapeChange && settings.isLandscape) {
            this.resetInputState();
        }

        this.updateKeyboardOptions(settings);
    }

    private PredictionView getSuggestionHelper() {
        return this.suggestionManager.getCurrentEngine();
    }

    /**
     * Only acts when prediction is off: it clears the stored decay data and the user history. When
     * prediction is on, nothing is restored here.
     */
    private void updateKeyboardOptions(InputContext settings) {
        if (!settings.predictionEnabled) {
            DictDecayWorker.clear(ime);
            if (this.suggestionManager.getDictionaryEngine() != null) {
                this.suggestionManager.getDictionaryEngine().clearUserHistory();
            }
        }
    }

    /**
     * The ringer receiver and the dictionary-install receiver are registered on the service
     * context; the update receiver is registered on the local broadcast manager.
     * unregisterReceivers removes these same three.
     */
    private void registerReceivers() {
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("com.funkeyboard.action.DICTIONARY_INSTALL");
        this.ime.registerReceiver(this.ringerModeReceiver, connectivityFilter);
        this.ime.registerReceiver(this.dictionaryInstallReceiver, ifilter);

        IntentFilter dictFilter = new IntentFilter();
        dictFilter.addAction("com.funkeyboard.action.DICTIONARY_UPDATE");
        LocalBroadcastManager.getInstance(ime).registerReceiver(dictionaryUpdateReceiver, dictFilter);
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(ime).unregisterReceiver(dictionaryUpdateReceiver);
        this.ime.unregisterReceiver(this.dictionaryInstallReceiver);
        this.ime.unregisterReceiver(this.ringerModeReceiver);
    }

    public InputController getInputHandler() {
        return this.inputHandler;
    }

    /**
     * Returns the snapshot that is current at the time of the call; callers re-read it after
     * loadSettings, as onStartInputView and onConfigurationChanged do.
     */
    public InputContext getSettings() {
        return this.inputManager.getCurrent();
    }

    public InputLanguage getInputLanguage() {
        return SubtypeManager.getCurrentSubtype();
    }

    public Locale getLocale() {
        return SubtypeManager.getCurrentSubtype().getLocale();
    }

    /** A new settings snapshot follows the language; its listeners rebuild the keyboard (onLanguageChanged). */
    public void setInputLanguage(InputLanguage language) {
        if (SubtypeManager.activateSubtype(language)) {
            this.inputManager.loadSettings(ime);
        }
    }

    /**
     * Reloads the current prediction engine's dictionaries for its own locale with the current
     * enable flags and account, passing this object as the DictionaryListener.
     */
    private void reloadDictionaries() {
        final InputContext settings = this.getSettings();
        final boolean mainDicEnabled = settings.mainDictionaryEnabled;
        final boolean predictionEnabled = settings.predictionEnabled;

        final Locale locale = this.getSuggestionHelper().getLocale();
        this.getSuggestionHelper().loadDictionaries(ime, locale, mainDicEnabled, predictionEnabled, true, this, settings.inputAttributes.account);
    }

    /**
     * Updates the view's main-dictionary flag, refreshes the suggestion locale, and replaces any
     * pending resume-suggestions message with an immediate state update.
     */
    @Override
    public void onDictionaryReady(boolean changed) {
        MainKeyboardView keyboardView = this.keyboardState.getKeyboardView();
        if (keyboardView != null) {
            keyboardView.setMainDictionaryAvailability(this.suggestionManager.getDictionaryEngine().isMainDictionaryAvailable());
        }

        this.suggestionManager.refreshLocale(this.getSettings());

        if (ime.mKeyboardHandler.hasPendingResumeSuggestions()) {
            ime.mKeyboardHandler.cancelResumeSuggestions();
            ime.mKeyboardHandler.postStateUpdate(true, false);
        }
    }

    public void onTextCommit(String txt) {
        this.keyboardState.commitText(txt);
    }

    @Override
    public void onStartInputDefault() {
        this.switchKeyboard(KeyboardCallback.DEFAULT_INSTANCE, true);
    }

    /**
     * Any callback that reports isDefault is replaced by DEFAULT_INSTANCE, so both branches end in
     * switchKeyboard with force set to true.
     */
    public void onInputModeChanged(KeyboardCallback callback) {
        if (callback.isDefault()) {
            callback = KeyboardCallback.DEFAULT_INSTANCE;
        }

        if (KeyboardCallback.DEFAULT_INSTANCE == callback) {
            this.onStartInputDefault();
        } else {
            switchKeyboard(callback, true);
        }
    }

    /**
     * Suggestions are always updated; the candidate bar changes only while the input view is shown
     * and a redirection is decided.
     */
    public void switchKeyboard(KeyboardCallback callback, boolean force) {
        final InputContext settings = this.getSettings();
        this.inputLogic.updateSuggestions(callback, settings, this.ime.mKeyboardHandler);
        if (ime.onEvaluateInputViewShown()) {
            final boolean minimalKeyboardEnabled = KeyboardPrefs.isMinimalKeyboardEnabled(ime);
            // Redirection starts as switchAllowed AND a redirect field, is then turned on by the
            // minimal keyboard, forceSwitch or a special field, and is finally turned off if
            // switching is blocked or suppressed. For example, with the minimal keyboard enabled
            // and neither block flag set, it is true even on an ordinary field.
            boolean triggerIMERedirection = settings.fieldInfo.switchAllowed && settings.isRedirectField();

            triggerIMERedirection |= minimalKeyboardEnabled || settings.forceSwitch || settings.isSpecialField();
            triggerIMERedirection &= !settings.fieldInfo.switchBlocked && !settings.fieldInfo.switchSuppressed;

            if (triggerIMERedirection) {
                final boolean isCandidate = settings.isSpecialField() && callback.isDefault();
                // True for the default callback, a typing-mode callback, or a default-like
                // callback on a special field.
                final boolean switchNeeded = KeyboardCallback.DEFAULT_INSTANCE == callback
                        || callback.isTypingMode() || isCandidate;

                if (settings.isRedirectField() || settings.isSpecialField() || switchNeeded) {
                    this.keyboardState.updateCandidate(
                            callback, KeyboardLocaleUtil.isRtlConfig(this.getInputLanguage()), force);
                }
            }
        }
    }

    /**
     * An empty locale tag falls back to the locale of the service's resource configuration.
     */
    public void updateLocale() {
        final Locale locale = this.getLocale();
        this.reloadLocale(locale.toString().isEmpty() ?
                ime.getResources().getConfiguration().locale : locale);
    }

    /**
     * The loads are posted to the keyboard handler rather than run on the caller's thread. Both
     * the main and the fallback engine load for the same locale, and the mode option is applied
     * only when the settings carry one.
     */
    public void reloadLocale(final Locale locale) {
        ime.mKeyboardHandler.post(new Runnable() {
            @Override
            public void run() {
                InputContext settings = ImeCoordinator.this.getSettings();
                ImeCoordinator.this.suggestionManager.getDictionaryEngine().loadDictionaries(ime, locale, settings.mainDictionaryEnabled, settings.predictionEnabled, false, ImeCoordinator.this,
                        settings.inputAttributes.account);
                ImeCoordinator.this.suggestionManager.getFallbackEngine().loadDictionaries(ime, locale, settings.mainDictionaryEnabled, settings.predictionEnabled, false, ImeCoordinator.this,
                        settings.inputAttributes.account);
                if (settings.hasModeOption) {
                    ImeCoordinator.this.suggestionManager.dispatcher.setModeOption(settings.modeOption);
                }
            }
        });
    }

    public View getKeyboardView(boolean mainView) {
        return this.keyboardState.createView(mainView);
    }

    /**
     * Does nothing until a keyboard view exists; otherwise it reapplies the current editor info
     * with the current settings, language mode and mode index.
     */
    public void refreshKeyboard() {
        if (this.keyboardState.getKeyboardView() != null) {
            this.keyboardState.applyEditorInfo(
                    ime.getCurrentInputEditorInfo(),
                    this.getSettings(), this.getCurrentLanguageMode(),
                    this.getCurrentModeIndex());
        }
    }

    public int getCurrentLanguageMode() {
        return this.inputLogic.getCurrentLanguageMode(this.getSettings());
    }

    public int getCurrentModeIndex() {
        return this.inputLogic.getCurrentModeIndex();
    }

    public void onFlush() {
    }

    /**
     * Switches back to view 0 and resets the panels.
     */
    public void onResetKeyboard() {
        this.keyboardState.switchView(0);
        this.keyboardState.resetPanels();
    }

    /**
     * Called through ConfigListener after each settings reload; it pushes compact mode, the
     * enabled languages, the prediction clean-up and the feedback settings to their owners.
     */
    @Override
    public void onSettingsChanged(InputContext settings) {
        if (InputViewController.getInstance().getCandidateView() != null) {
            InputViewController.getInstance().getCandidateView().setCompactMode(settings.compactMode);
        }

        if (this.suggestionManager.getDictionaryEngine() != null) {
            this.suggestionManager.getDictionaryEngine().setLanguages(SubtypeManager.getEnabledSubtypes());
        }

        updateKeyboardOptions(settings);
        FeedbackPlayer.getInstance().setConfig(settings);
    }

    @Override
    public void onLanguageChanged(InputLanguage language) {
        inputLogic.updateCombiningRules(language.getExtraValue("CombiningRules"), getSettings());
        refreshKeyboard();
        ime.mKeyboardHandler.postCursorUpdate();
    }

    public void reloadSuggestions() {
        this.reloadDictionaries();
    }

    public void onEnd() {
    }

    /**
     * Before the main keyboard is shown again, a composition in progress is ended as typed, and the
     * Chinese keyboard's composition is dropped.
     */
    public void resetState() {
        this.inputLogic.resetComposing();
        if (ImeInputController.isChineseLocale()) {
            this.keyboardSwitcher.reset();
        }
    }

    /** Layout and split modes of the keyboard. No layout offers them yet. */
    public static class LayoutController {
        public void toggleLayoutMode() {
            throw new UnsupportedOperationException("keyboard layout mode (key -50): no layout mode exists yet");
        }

        public void toggleSplitMode() {
            throw new UnsupportedOperationException("split keyboard (key -49): no split layout exists yet");
        }
    }

    /**
     * Value 1 reloads the fallback engine and value 2 reloads the dictionary engine, both for the
     * current engine's locale; any other value is ignored.
     */
    public void onDictionaryUpdate(int dictionary) {
        final InputContext settings = this.getSettings();
        if (dictionary == 1) {
            suggestionManager.getFallbackEngine().loadDictionaries(ime, this.getSuggestionHelper().getLocale(),
                    settings.mainDictionaryEnabled, settings.predictionEnabled, true,
                    this, settings.inputAttributes.account);
        } else if (dictionary == 2) {
            suggestionManager.getDictionaryEngine().loadDictionaries(ime, this.getSuggestionHelper().getLocale(),
                    settings.mainDictionaryEnabled, settings.predictionEnabled, true,
                    this, settings.inputAttributes.account);
        }
    }

    /**
     * Ends the tracking session that onStartInputView starts; it is called from onFinishInputView.
     */
    public void commitPendingText() {
        SessionTracker.getInstance().endSession();
    }

    /**
     * Null or empty text is dropped; other text is converted by MushroomFont before it is
     * committed through the view controller.
     */
    public void onTextInput(String txt) {
        if (!TextUtils.isEmpty(txt)) {
            this.onTextCommit(MushroomFont.convert(txt));
        }
    }

    /**
     * With a Chinese locale the gesture is declined (false) and never reaches the input logic.
     */
    public boolean handleGesture(
            int action, int endX, int endY, int Timestamp,
            InputContext settings, boolean apaccurate) {
        if (ImeInputController.isChineseLocale()) {
            return false;
        }

        return this.inputLogic.handleGesture(action, endX, endY, Timestamp, settings, apaccurate);
    }
}
