/*
 * Singleton that builds the input view inside a themed context and decides what fills the keyboard
 * container: the main keyboard, the emoji layout, a menu, or nothing for types that only record
 * themselves. Callers run init with the IME, then createView, then onInputViewReady; switchView
 * and showView then move between integer view types, closing dialogs and popups and switching the
 * candidate bar to match. Key events arriving through KeyActionListener first pass handleKeyCode,
 * which may change the view, and then go to currentListener, the keyboard host on the main
 * keyboard or an empty listener on the emoji panel. reset and destroy drop every view reference.
 */
package app.theme;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.KeyboardContainer;
import com.baidu.simeji.inputview.KeyboardRegion;
import com.baidu.simeji.inputview.convenient.ConvenientLayout;
import com.baidu.simeji.inputview.convenient.ScrollControlViewPager;
import com.baidu.simeji.inputview.popup.CoinFetchProgressView;
import com.baidu.simeji.inputview.popup.PopupViewContainer;
import com.baidu.simeji.inputview.popup.ViewGuideContainer;
import com.baidu.simeji.skins.UpdateDialogKeyboard;
import com.baidu.simeji.ui.MainActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.keyboard.lezhuan.R;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 键盘视图控制器：管理所有键盘视图的显示、切换和事件分发，以及emoji面板、候选区域等UI状态。
 * 支持多种视图类型：主键盘、表情、颜文字、贴纸、Emoji弹窗等。
 */
public class InputViewController implements KeyActionListener {

    // Tag for debug
    public static final String TAG = InputViewController.class.getName();

    // View types that count as main views.
    private static final int[] MAIN_VIEW_TYPES = {
        0,
        6
    };

    // Region holding the candidate bar and the keyboard
    public KeyboardRegion keyboardRegion;
    ViewGuideContainer guideContainer;
    private KeyboardContainer keyboardContainer;
    // Currently on screen keyboard view.
    private MainKeyboardView keyboardView;
    private DrawingPreviewPlacerView previewPlacer;
    private PopupViewContainer popupContainer;
    public SimpleDraweeView bannerImage;
    // Last view type.
    private int lastViewType = -1;
    // Current view type.
    private int viewType = -1;
    // Created lazily when the symbol view is shown for the first time.
    private WeakReference<ConvenientLayout> symbolLayoutRef;

    private InputView inputView;
    private SimejiIME ime;
    private CandidateViewController candidateView;
    private KeyboardHost keyboardHost;
    /**
     * Used while the emoji panel is up and after destroy; key events routed here go to an
     * EmptyLayoutListener instead of the keyboard host.
     */
    private KeyActionListener defaultListener = new EmptyLayoutListener();
    /**
     * Created lazily by showEmojiColorGuide and set to null on dismiss, so each real view change
     * leaves room for a fresh dialog.
     */
    private EmojiColorGuideDialog emojiColorGuide;
    /**
     * At most one colour popup exists; showPopup dismisses the previous one before creating the
     * next.
     */
    private EmojiColorDialog popupPanel;

    /**
     * Menus are cached weakly, so the garbage collector may drop them and the show methods then
     * inflate again.
     */
    private WeakReference<View> mushroomMenuRef;
    private WeakReference<View> secondaryMenuRef;
    private WeakReference<View> selectLayoutMenuRef;
    /**
     * Total keyboard height recorded when the mushroom menu was inflated, 0 when none is recorded;
     * a different current height makes showMushroomMenu inflate again.
     */
    private int menuMode;

    // View currently shown in the keyboard container.
    private View currentView;
    private UpdateDialogKeyboard updateKeyboard;
    private Dialog tipDialog;
    private Dialog popupDialog;
    private Dialog guideDialog;
    /**
     * View types whose next switchView forces showView to run even when that type is already
     * current; each entry is used once. handleKeyCode adds 13 for -35, and resetPanels clears the
     * set.
     */
    private Set<Integer> pendingTypes = new HashSet<Integer>();
    /**
     * Wraps the IME with the theme style; every view here is inflated from it, and
     * updateThemeContext builds it.
     */
    private Context themedContext;
    /** Listener that receives the forwarded key events. */
    private KeyActionListener currentListener;

    /** Hides the banner image and shows the keyboard region. */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (bannerImage != null) {
                bannerImage.setVisibility(View.GONE);
            }
            if (keyboardRegion != null) {
                keyboardRegion.setVisibility(View.VISIBLE);
            }
        }
    };
    /** current pending type */
    public int pendingType = -1;

    /**
     * The config that built themedContext, compared with equals to decide whether to rebuild.
     */
    private ThemeConfig themeConfig;

    /**
     * Created at class load; its fields stay null until init and createView run.
     */
    private static final InputViewController INSTANCE = new InputViewController();

    public static InputViewController getInstance() {
        return INSTANCE;
    }

    public SimejiIME getIme() {
        return ime;
    }

    /**
     * Do some initialization.
     */
    public void init(SimejiIME ime) {
        // init must run before createView, because reset and createView both dereference
        // keyboardHost.
        INSTANCE.setIme(ime);
        keyboardHost = new KeyboardHost();
        keyboardHost.init(ime);

    }

    private void setIme(SimejiIME ime) {
        this.ime = ime;
    }

    /**
     * Returns false and keeps the current themed context when it wraps this context and the config
     * is equal to the stored one. Otherwise (a new IME instance, or another theme) it rebuilds the
     * themed context, installs the layout factory on it, and returns true.
     */
    private boolean updateThemeContext(Context context, ThemeConfig newThemeConfig) {
        // True only when a themed context exists, wraps this same context, and the config is
        // equal; then nothing is rebuilt and false is returned. A null context always leads to a
        // rebuild.
        boolean themePreferenceChanged = context != null && themedContext != null
                && ((ContextThemeWrapper) themedContext).getBaseContext() == context
                && newThemeConfig.equals(themeConfig);
        if (themePreferenceChanged) {
            return false;
        }
        themeConfig = newThemeConfig;
        themedContext = new ContextThemeWrapper(context, themeConfig.themeResId);
        // The layout factory goes onto the new context, and the keyboard layout cache is cleared
        // so keyboards load again under it.
        LayoutFactory.install(themedContext);
        KeyboardLayoutSet.clearKeyboardCache();
        return true;
    }


    public void applyEditorInfo(EditorInfo attribute, InputContext inputSettings, int oldSelStart, int oldSelEnd) {
        // Skipped while no themed context exists, that is before the first createView or after
        // destroy.
        if (themedContext != null) {
            keyboardHost.applyEditorInfo(attribute, inputSettings, oldSelStart, oldSelEnd, themedContext);
        }
    }

    public void refresh() {
        // updateThemeContext runs only once a view exists; the IME recreates its input view only
        // when it reports a rebuild.
        if (inputView != null && updateThemeContext(ime, ThemeConfig.getCurrent()) && ime != null) {
            // 主题发生变化时重新创建输入视图
            ime.refreshInputView();
        }
    }

    public View createView(boolean hardwareAcceleratedDrawingEnabled) {
        // reset releases the old keyboard view and drops every old view reference before the new
        // tree is inflated.
        reset();
        updateThemeContext(ime, ThemeConfig.getCurrent());
        // Inflated from the themed context so the layout resolves the theme's attributes.
        inputView = (InputView) View.inflate(themedContext, R.layout.input_view, null);

        keyboardRegion = inputView.findViewById(R.id.input_view_with_candidate_frame);
        candidateView = new CandidateViewController(ime, keyboardRegion.findViewById(R.id.candidate_view), ime);

        keyboardContainer = keyboardRegion.findViewById(R.id.keyboard_view_container);

        keyboardView = keyboardContainer.findViewById(R.id.keyboard_view);
        keyboardView.setHardwareAcceleratedDrawingEnabled(hardwareAcceleratedDrawingEnabled);
        // Both the keyboard view and the popup container send key actions to the IME's keyboard
        // settings object, not to this controller.
        keyboardView.setKeyboardActionListener(ime.getKeyboardSettings());
        keyboardHost.setKeyboardView(keyboardView);
        previewPlacer = inputView
                .createDrawingPreviewPlacer();
        popupContainer = inputView.findViewById(R.id.popup_view_container);
        popupContainer.setKeyboardActionListener(ime.getKeyboardSettings());
        popupContainer.adjustBottomMargin();
        guideContainer = inputView.findViewById(R.id.guide_view_container);
        return inputView;
    }

    private void reset() {
        // -1 marks that no view is shown; onInputViewReady relies on it to show the main keyboard
        // once.
        viewType = -1;
        lastViewType = -1;
        if (keyboardView != null) {
            keyboardView.release();
            // The released keyboard view gets the empty listener, so late touches on it reach no
            // handler.
            keyboardView.setKeyboardActionListener(InputController.EMPTY_LISTENER);
        }
        keyboardView = null;
        if (candidateView != null) {
            // The candidate bar is reset to -1 before its controller reference is dropped.
            candidateView.switchView(-1);
        }
        currentView = null;
        keyboardHost.setKeyboardView((MainKeyboardView) null);
        symbolLayoutRef = null;
        candidateView = null;
        previewPlacer = null;
        inputView = null;
        keyboardRegion = null;
        popupContainer = null;
        guideContainer = null;
        bannerImage = null;
        keyboardContainer = null;
        mushroomMenuRef = null;
        secondaryMenuRef = null;
        selectLayoutMenuRef = null;
        menuMode = 0;
    }

    public void releaseRecentPages() {
        RecentEmojiPages.getInstance().release();
    }

    public InputView getInputView() {
        return inputView;
    }

    public PopupViewContainer getPopupContainer() {
        return popupContainer;
    }

    /**
     * Null when no view has been created.
     */
    public CoinFetchProgressView getCoinFetchProgressView() {
        PopupViewContainer popupContainer = getPopupContainer();
        if (popupContainer != null) {
            return popupContainer.getCoinFetchProgressView();
        }
        return null;
    }

    public ViewGuideContainer getGuideContainer() {
        return guideContainer;
    }

    public KeyboardRegion getKeyboardRegion() {
        return keyboardRegion;
    }

    public MainKeyboardView getKeyboardView() {
        return keyboardView;
    }

    public SimpleDraweeView getBannerImage() {
        return bannerImage;
    }

    public KeyboardLayout getKeyboard() {
        return keyboardView != null ? keyboardView.getKeyboard() : null;
    }

    public KeyboardHost getKeyboardHost() {
        return keyboardHost;
    }

    public void checkStickerOption(EditorInfo editorInfo) {
        if(editorInfo != null){
            String option = editorInfo.privateImeOptions;
            // Only an exact match with the sticker option string queues view type 11, which
            // showView case 0 opens after the next main-view display.
            if(option != null && TextUtils.equals(option, ime.getResources().getString(R.string.private_ime_option_sticker))){
                pendingType = 11;
            }
        }
    }

    public void switchView(int type) {
        // Example: key -35 adds 13 to pendingTypes, so switchView(13) passes forcedClose true and
        // the panel is shown even if 13 is already current; the entry is then removed, and a
        // second switchView(13) returns early.
        boolean forcedClose = false;
        if (pendingTypes.contains(Integer.valueOf(type))) {
            forcedClose = true;
        }
        showView(type, forcedClose, false);
        if (forcedClose) {
            pendingTypes.remove(type);
        }
    }
    public void showView(int type, boolean forcedClose, boolean fromGuide) {
        // In test mode a named timer starts per type; the end timers below cover only some of
        // these types.
        if (TestConfig.testMode) {
            switch (type) {
                case 0:
                    TimeTracker.startTimer("event_change_main", null);
                    break;
                case 1:
                    TimeTracker.startTimer("event_change_emoji", null);
                    break;
                case 2:
                    TimeTracker.startTimer("event_change_emoji_enter", null);
                    break;
                case 3:
                    TimeTracker.startTimer("emoji_change_art", null);
                    break;
                case 4:
                    TimeTracker.startTimer("event_change_skin", null);
                    TimeTracker.startTimer("event_change_gif", null);
                    break;
                case 6:
                    TimeTracker.startTimer("emoji_change_kaomoji", null);
                    break;
                case 11:
                    TimeTracker.startTimer("event_change_sticker", null);
                    break;
                case 12:
                    TimeTracker.startTimer("event_change_skin", null);
                    break;
                case 14:
                    TimeTracker.startTimer("event_change_custom_emoji", null);
                    break;
                case 15:
                    TimeTracker.startTimer("event_change_gif", null);
                    break;
                default:
                    break;
            }
        }

        // Keyboard visibility and the candidate bar's keyboard background are set before the
        // same-type check, so they update even when the view stays; only types 0 and 13 show the
        // keyboard.
        if (keyboardContainer != null) {
            keyboardContainer.setKeyboardShown(
                    type == 0 || 13 == type
            );
        }
        if (candidateView != null && candidateView.getContainer() != null) {
            candidateView.getContainer().setUseKeyboardBackground(
                    type == 0 || 13 == type
            );
        }

        // Same type without forcing: nothing below runs.
        if (type == viewType && !forcedClose) {
            return;
        }
        if (keyboardView != null) {
            keyboardView.cancelTouchesAndRedraw();
        }

        // lastViewType keeps the type being left; case -1 overwrites both fields with 0.
        lastViewType = viewType;
        viewType = type;

        // Every real view change closes all dialogs and popups.
        dismissAllDialogs();
        dismissTipDialog();
        dismissPopupDialog();
        dismissEmojiColorGuide();
        dismissPopup();
        switch (type) {
            // -1 does not throw: it stores 0, clears currentView and resets the candidate bar with
            // -1, then falls through to the main keyboard; with currentView null, setCurrentView
            // takes the replaceChild path.
            case -1:
                // Switch to default view
                lastViewType = 0;
                viewType = 0;
                currentView = null;
                candidateView.switchViewWithAnimation(-1, fromGuide);
                // Fall through to the main view
            case 0:
                showMainKeyboard(fromGuide);
                // pendingType is cleared before the nested switchView so that call cannot queue it
                // again; example: 11 from checkStickerOption makes this call switchView(11).
                if (pendingType > 0) {
                    int delayType = pendingType;
                    pendingType = -1;
                    switchView(delayType);
                }
                break;
            case 1:
                showEmojiPanel(forcedClose);
                break;
            case 2:
                showEmojiEnter(forcedClose);
                break;
            // These types only record viewType; the container keeps its current view, which was
            // marked hidden above.
            case 3:
            case 4:
            case 11:
            case 14:
            case 15:
                break;
            case 6:
                // Kaomoji (-21): the keyboard stays and the candidate bar shows the row of recent
                // kaomoji (17), whose arrow opens the whole list.
                if (candidateView != null) {
                    candidateView.switchView(17);
                }
                break;
            case 5:
                showMushroomMenu();
                break;
            case 12:
                openThemeStore();
                break;
            // Shows the same panel as type 1, but the check above keeps the keyboard shown.
            case 13:
                showEmojiPanel(forcedClose);
                break;
            case 16:
                showAddonView();
                break;
            case 18:
                showSelectKbdLayoutMenu();
                break;
            default:
                // Any type not listed throws, after viewType has already been set to it.
                throw new IllegalArgumentException("Unknown view type: " + type);
        }
        if (TestConfig.testMode) {
            switch (type) {
                case 0:
                    TimeTracker.endTimer("event_change_main", null);
                    break;
                case 1:
                    TimeTracker.endTimer("event_change_emoji", null);
                    break;
                case 3:
                    TimeTracker.endTimer("emoji_change_art", null);
                    break;
                case 6:
                    TimeTracker.endTimer("emoji_change_kaomoji", null);
                    break;
                case 14:
                    TimeTracker.endTimer("event_change_custom_emoji", null);
                    break;
                default:
                    break;
            }
        }
    }

    private void showEmojiEnter(boolean forcedClose) {
        // The stored position is the candidate bar view type saved by key code -16, 0 when unset.
        // Positions 8, 9, 13 and 18 leave the container as it is; 7 and every other value show the
        // emoji panel.
        int position = MultiProcessPrefs.getInt(ime, "last_position_in_emoji_enter", 0);
        // The fetch is started when the package is not ready; the panel is shown without waiting
        // for it.
        if (!EmojiDataProvider.getInstance().isPackageReady()) {
            EmojiDataProvider.getInstance().fetchColorEmojiPackage(ime);
        }
        switch (position) {
            case 7:
                showEmojiPanel(forcedClose);
                break;
            case 8:
            case 9:
            case 13:
            case 18:
                break;
            default:
                showEmojiPanel(forcedClose);
        }
    }

    private void showMushroomMenu() {
        View menu = null;
        if (mushroomMenuRef != null) {
            menu = mushroomMenuRef.get();
            // Example: a menu inflated at total height 900 stores menuMode 900; after the height
            // becomes 1000 the cached menu is dropped, a new one inflated, and menuMode set to
            // 1000.
            if (KeyboardHeightHelper.getTotalHeight(themedContext) != menuMode) {
                mushroomMenuRef = null;
                menu = null;
                menuMode = 0;
            }
        }
        if (menu == null) {
            // keyboardContainer only supplies layout params; attachToRoot false leaves adding the
            // view to setCurrentView.
            menu = LayoutInflater.from(themedContext).inflate(
                    R.layout.layout_candidate_mushroom_menu, keyboardContainer, false);
            mushroomMenuRef = new WeakReference<>(menu);
            menuMode = KeyboardHeightHelper.getTotalHeight(themedContext);
        }
        if (candidateView != null) {
            candidateView.switchView(14);
        }
        setCurrentView(menu);
    }

    private void showSelectKbdLayoutMenu() {
        View menu = null;
        // Reuses the menu while the weak reference holds it, otherwise inflates one; the candidate
        // bar then switches to 22.
        if (selectLayoutMenuRef != null) {
            menu = selectLayoutMenuRef.get();
            if (KeyboardHeightHelper.getTotalHeight(themedContext) != menuMode) {
            }
        }
        if (menu == null) {
            menu = LayoutInflater.from(themedContext).inflate(
                    R.layout.layout_candidate_select_kbdlayout_menu, keyboardContainer, false);
            selectLayoutMenuRef = new WeakReference<>(menu);
        }
        if (candidateView != null) {
            candidateView.switchView(22);
        }
        setCurrentView(menu);
    }

    private void openThemeStore() {
        // Opens the app's theme store screen and hides the keyboard window; view type 12 stays
        // recorded.
        MainActivity.launchWithExtras(ime,
                "fragment_tag_theme_store", "", 2, false);
        ime.hideKeyboardWindow();
    }

    private void showMainKeyboard(boolean fromGuide) {
        // Returns early after destroy, when keyboardHost is null.
        if (keyboardHost == null) {
            return;
        }
        // Controller state is reset, the keyboard is loaded and refreshed, then synced with the
        // cursor, all before the view is attached.
        ime.mController.resetState();

        keyboardHost.reloadKeyboard();
        keyboardHost.refreshKeyboard();
        keyboardHost.updateSelection(ime.getCursorStart(), ime.getCursorEnd());

        setCurrentView(keyboardView);
        // A candidate bar already on 1 is left as is; otherwise it goes to 1 when suggestions are
        // available and the settings allow them, else to 0.
        if (candidateView != null && !candidateView.isViewType(1)) {
            if (ime.getSuggestionController().isSuggestionAvailable() && ime.getInputController().getSettings().hasSuggestions()) {
                candidateView.switchViewWithAnimation(1, fromGuide);
            } else {
                candidateView.switchViewWithAnimation(0, fromGuide);
            }
        }
        // From here on key events go to the keyboard host.
        currentListener = keyboardHost;
        RecentEmojiPages.getInstance().resetPosition();
        // When the guide is prepared but not yet marked shown, a portrait display marks it shown
        // and clears the prepare flag; in landscape both flags stay for a later portrait display.
        if (!DefaultPrefs.getBoolean4(ime, "key_guide_keyboard_language_switch", false) && DefaultPrefs.getBoolean4(ime, "key_guide_keyboard_language_switch_prepare", false)) {
            Configuration configuration = ime.getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                DefaultPrefs.putBoolean4(ime, "key_guide_keyboard_language_switch", true);
                DefaultPrefs.putBoolean4(ime, "key_guide_keyboard_language_switch_prepare", false);
            }
        }

    }

    private void showEmojiPanel(boolean fromEmojiEnter) {
        // Key events go to the empty listener while the panel is up.
        currentListener = defaultListener;
        if (candidateView != null) {
            candidateView.switchView(7);
        }
        // 1048576 as the source tells prepareSymbolLayout to rebuild the layout and open the tab
        // given by the source's start tab.
        ConvenientLayout convenientLayout = prepareSymbolLayout(RecentEmojiPages.getInstance(), false, fromEmojiEnter ? 1048576 : 1, fromEmojiEnter);
        // Needs candidateView to be set; the layout is tied to the candidate bar's emoji category
        // view.
        convenientLayout.setCategoryView(candidateView.getEmojiCategory());
        setCurrentView(convenientLayout);
        showEmojiColorGuide();
        // The preference defaults to true and is set false on the first portrait display;
        // landscape leaves it.
        boolean hasTipShown = DefaultPrefs.getBoolean4(ime, "key_guide_keyboard_ranking_emoji", true);
        Configuration conf = ime.getResources().getConfiguration();
        if (hasTipShown && conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            DefaultPrefs.putBoolean4(ime, "key_guide_keyboard_ranking_emoji", false);
        }
    }

    public void showEmojiColorGuide(){
        // The shown flag is written only when showIfReady returns true, so a dialog that was not
        // ready is tried again on the next emoji panel.
        boolean hasShown = MainProcessPrefs.getBoolean3(ime, "key_emoji_color_guide_hasshow", false);
        if (!hasShown) {
            if(emojiColorGuide == null){
                emojiColorGuide = new EmojiColorGuideDialog(ime);
            }
            if(emojiColorGuide.showIfReady()){
                MainProcessPrefs.putBoolean3(ime, "key_emoji_color_guide_hasshow", true);
            }
        }
    }

    public void dismissEmojiColorGuide(){
        if(emojiColorGuide != null){
            emojiColorGuide.dismiss();
            emojiColorGuide = null;
        }
    }

    public boolean showPopup(View anchorView, String emojiKey, EmojiClickListener listener) {
        dismissPopup();
        popupPanel = new EmojiColorDialog(ime, anchorView, emojiKey, listener);
        // Returns whether the new popup was shown; popupPanel is kept either way so dismissPopup
        // can close it.
        return popupPanel.showIfReady();
    }

    public void dismissPopup() {
        if (popupPanel != null) {
            popupPanel.dismiss();
            popupPanel = null;
        }
    }

    /**
     * Reuses the weakly cached layout unless fromEmojiEnter is set, reading its current tab first
     * so the tab survives a rebuild; a missing layout is inflated and cached again.
     */
    private ConvenientLayout prepareSymbolLayout(
            TabSource source, boolean fromView, int fromSource, boolean fromEmojiEnter) {
        int emojiPosition = -1;
        ConvenientLayout layout = null;
        if (symbolLayoutRef != null) {
            layout = symbolLayoutRef.get();
            if (layout != null) {
                // 获取上次打开的tab
                emojiPosition = layout.getPosition();
            }
            // fromEmojiEnter为true时需重建ConvenientLayout
            layout = fromEmojiEnter ? null : layout;
        }
        if (layout == null) {
            layout = (ConvenientLayout) ConvenientLayout
                    .inflate(themedContext, R.layout.layout_symbol_view, null);
            layout.setKeyboardActionListener(ime.getKeyboardSettings());
            symbolLayoutRef = new WeakReference<>(layout);
        }
        layout.setCategoryClickListener(source.getLayoutConfig());
        // With a device scale, the bottom bar's height is set to the keyboard's top padding.
        if (DisplayUtil.hasDeviceScale()) {
            LinearLayout bottom = layout.findViewById(R.id.convenient_bottom);
            ViewGroup.LayoutParams layoutParams = bottom.getLayoutParams();
            layoutParams.height = KeyboardHeightHelper.getTopPadding(themedContext);
            bottom.setLayoutParams(layoutParams);
        }
        ScrollControlViewPager viewPager = ((ScrollControlViewPager)layout.findViewById(R.id.symbol_view_pager));
        // Paging is turned on each time the layout is prepared.
        viewPager.setScrollEnabled(true);
        // The third argument to setData is the tab to open. It is the start tab for 1048576, the
        // current or start-tab position otherwise, or the remembered tab when one exists.
        if (fromSource == 1048576) {
            layout.setData(
                    source.getPageAdapter(themedContext, ime.getKeyboardSettings()),
                    source.getTabs(ime),
                    source.getStartTab(),
                    fromSource
            );
        } else {
            // emojiPosition == -1说明没有上次驻留的tab，此时打开默认的tab
            // 否则打开到驻留的tab
            if (!fromEmojiEnter || emojiPosition == -1) {
                // Example: showEmojiPanel(false) passes fromSource 1 and fromView false, so this
                // opens source.getStartTab().
                layout.setData(
                        source.getPageAdapter(themedContext, ime.getKeyboardSettings()),
                        source.getTabs(ime),
                        fromView ? layout.getPosition() : source.getStartTab(),
                        fromSource
                );
            } else {
                // Reached only with fromEmojiEnter true, a remembered tab, and a source other than
                // 1048576.
                layout.setData(
                        source.getPageAdapter(themedContext, ime.getKeyboardSettings()),
                        source.getTabs(ime),
                        emojiPosition,
                        fromSource
                );
            }
        }
        return layout;
    }

    public ConvenientLayout getSymbolLayout() {
        // Null before the first emoji panel or after the layout was collected.
        return symbolLayoutRef != null ? symbolLayoutRef.get() : null;
    }

    public void dismissUpdateDialog() {
        if (updateKeyboard != null) {
            // Besides closing the dialog object, any view tagged with its class name is removed
            // from the keyboard region.
            updateKeyboard.closeDialog();
            updateKeyboard = null;
        }
        if (keyboardRegion != null) {
            View v = keyboardRegion.findViewWithTag(UpdateDialogKeyboard.className);
            if (v != null) {
                keyboardRegion.removeView(v);
            }
        }
    }

    private void dismissGuideDialog() {
        if (guideDialog != null) {
            guideDialog.dismiss();
            guideDialog = null;
        }
    }

    private void dismissAllDialogs() {
        dismissUpdateDialog();
        dismissGuideDialog();
    }

    private void dismissTipDialog() {
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    public void showTipDialog() {
        // Needs a themed context; switches to the main view before showing. getDialog may return
        // null, and then nothing is shown.
        if (themedContext != null) {
            dismissTipDialog();
            switchView(0);
            tipDialog = new AdjustKeyboardDialog(themedContext).getDialog();
            if (tipDialog != null)
                tipDialog.show();
        }
    }

    private void dismissPopupDialog() {
        if (popupDialog != null) {
            popupDialog.dismiss();
            popupDialog = null;
        }
    }

    @Override
    public void onKeyPressedFull(int primaryCode, boolean isSourceKey, int x, int y) {
        // Each forwarding callback acts only when a listener is set; before the first main view
        // currentListener is null and events are dropped.
        if (currentListener != null) {
            currentListener.onKeyPressedFull(primaryCode, isSourceKey, x, y);
        }
    }

    @Override
    public void onKeyReleasedFull(int primaryCode, boolean isSourceKey, int x, int y) {
        if (currentListener != null) {
            currentListener.onKeyReleasedFull(primaryCode, isSourceKey, x, y);
        }
    }

    @Override
    public void onKeyRepeat(int primaryCode, int repeatCount) {
        if (currentListener != null) {
            currentListener.onKeyRepeat(primaryCode, repeatCount);
        }
    }

    @Override
    public void onKeyReleased(int primaryCode, int keyEventCode) {
        if (currentListener != null) {
            currentListener.onKeyReleased(primaryCode, keyEventCode);
        }
    }
    /**
     * Handles the key codes that switch views; other key codes are passed
     * on to the current listener.
     *
     * @param primaryCode The primary code of the corresponding key.
     */
    @Override
    public void onKeyPressedWithArgs(int primaryCode, int what, int arg2) {
        // A consumed code stops here; codes that handleKeyCode acts on without consuming still
        // reach the current listener.
        if (!handleKeyCode(primaryCode)) {
            if (currentListener != null) {
                currentListener.onKeyPressedWithArgs(primaryCode, what, arg2);
            }
        }
    }

    // Returns true when the key code was consumed here.
    private boolean handleKeyCode(int code) {
        // true means consumed. Example: -21 switches to view 6 but returns false, so the current
        // listener still gets the key; 32 runs handleCandidateKey and also passes the key on.
        switch (code) {
            case -53:
                switchView(18);
                return true;
            case -52:
                // -52 and -51 only call the keyboard view and leave the view type unchanged.
                if (keyboardView != null) {
                    keyboardView.r();
                }
                return false;
            case -51:
                if (keyboardView != null) {
                    keyboardView.s();
                }
                return false;
            case -50: {
                // The mode is toggled, then the key with code -50 is redrawn to show the new
                // state; -49 does the same for split mode.
                ime.getInputController().layoutController.toggleLayoutMode();
                KeyboardLayout keyboard = getKeyboard();
                if (keyboard != null) {
                    Key key = keyboard.getKey(code);
                    if (keyboardView != null) {
                        keyboardView.redrawKey(key);
                    }
                }
                return false;
            }
            case -49: {
                ime.getInputController().layoutController.toggleSplitMode();
                KeyboardLayout keyboard = getKeyboard();
                if (keyboard != null) {
                    Key key = keyboard.getKey(code);
                    if (keyboardView != null) {
                        keyboardView.redrawKey(key);
                    }
                }
                return false;
            }
            case -43:
                switchView(14);
                return true;
            // Marks 13 pending so the switch runs even if type 13 is already current.
            case -35:
                pendingTypes.add(Integer.valueOf(13));
                switchView(13);
                return true;
            case -33:
                switchView(1);
                return true;
            case -29:
                switchView(15);
                return true;
            case -27:
                switchView(12);
                return true;
            case -26:
                switchView(11);
                return true;
            case -25:
                switchView(16);
                return true;
            // Leads to the same view type 15 as -29.
            case -24:
                switchView(15);
                return true;
            case -21:
                switchView(6);
                return false;
            case -20:
                switchView(5);
                return true;
            case -18:
                switchView(3);
                return true;
            case -16:
                // The candidate bar's current view type is stored as the last emoji enter
                // position, which showEmojiEnter reads, before returning to the main view.
                MultiProcessPrefs.putInt(ime, "last_position_in_emoji_enter", candidateView.getViewType());
                switchView(0);
                return true;
            case -11:
                switchView(2);
                return true;
            case 32:
                handleCandidateKey(code);
                return false;
            default:
                return false;
        }
    }

    /**
     * Like showMainKeyboard, but it shows the keyboard explicitly (showView marked it hidden for
     * type 16), skips the cursor sync and the guide flags, and puts the candidate bar on 21.
     */
    private void showAddonView() {
        if (keyboardHost == null || ime == null) {
            return;
        }
        currentListener = keyboardHost;
        ime.mController.resetState();

        keyboardHost.reloadKeyboard();
        keyboardHost.refreshKeyboard();
        keyboardContainer.setKeyboardShown(true);
        setCurrentView(keyboardView);
        if (candidateView != null) {
            candidateView.switchView(21);
        }
    }

    public void handleCandidateKey(int primaryCode) {
        // On a non-special key, candidate view 17 goes back to 0 and type 0 is recorded directly,
        // without showView, so no dialog is closed and the keyboard is not reloaded.
        if (candidateView.isViewType(17) && !KeyCharUtils.isSpecialKey(primaryCode)) {
            candidateView.switchView(0);
            lastViewType = 0;
            viewType = 0;
        }
    }

    /**
     * Releases the host first, then the keyboard view, skipping whichever is null.
     */
    public void releaseKeyboardState() {
        if (keyboardHost != null) {
            this.keyboardHost.release();
        }
        MainKeyboardView view = getKeyboardView();
        if (view != null) {
            view.release();
        }
    }

    public void invalidateKeyboardView() {
        if(keyboardView != null) {
            keyboardView.cancelTouchesAndRedraw();
        }
    }

    @Override
    public void onKeyPressed(int primaryCode, int keyEventCode) {
        if (currentListener != null) {
            currentListener.onKeyPressed(primaryCode, keyEventCode);
        }
    }

    public void onShiftChanged() {
        // Only type 0 forwards the shift change; 13, where the keyboard is also shown, does not.
        if (viewType == 0) {
            this.keyboardHost.onShiftChanged();
        }
    }

    /**
     * Types 0 and 6 count as main views; 6 keeps the keyboard while the candidate bar shows its
     * row.
     */
    public boolean isMainViewType() {
        for (int t : MAIN_VIEW_TYPES) {
            if (t == this.viewType) {
                return true;
            }
        }
        return false;
    }

    public boolean isSymbolLayoutShown() {
        ConvenientLayout convenientLayout = null;
        if (symbolLayoutRef != null) {
            convenientLayout = symbolLayoutRef.get();
        }
        // False when the layout was never made, was collected, or is not expanded.
        return convenientLayout != null && convenientLayout.isExpanded();
    }

    public void showCandidateText(String str, boolean fromGuide) {
        // Empty text from a non-guide caller sends the candidate bar back to 0; guide callers and
        // non-empty text get 19. The text is stored in both cases.
        if (!fromGuide && TextUtils.isEmpty(str)) {
            //空串时回退至默认状态
            candidateView.switchViewWithAnimation(0, false);
        } else {
            candidateView.switchViewWithAnimation(19, false);
        }
        candidateView.setInterceptText(str);
    }

    public void showCandidateText(String str) {
        showCandidateText(str, false);
    }

    /**
     * Suggestions are always stored, but the bar switches only in type 0 or 13 with suggestions
     * allowed. Non-empty: the bar goes to 1 and type 0 is recorded directly, so type 13 is left
     * without showView. Empty: in type 0 the bar goes to 0 and switchView(0) runs, which only
     * refreshes keyboard visibility unless 0 is pending; in type 13 nothing switches.
     */
    public void updateCandidate(KeyboardCallback ic, boolean restarting, boolean allowSuggestions) {
        if (candidateView != null) {
            candidateView.setSuggestions(ic);
            if ((viewType == 0 || viewType == 13) && allowSuggestions) {
                if (ic != null && !ic.isEmpty()) {
                    candidateView.switchViewWithAnimation(1, false);
                    lastViewType = 0;
                    viewType = 0;
                } else {
                    if (viewType != 13) {
                        candidateView.switchViewWithAnimation(0, false);
                    }
                    if (viewType == 0) {
                        this.switchView(0);
                    }
                }
            }
        }
    }

    /**
     * Same steps as updateCandidate, for a plain list of strings.
     */
    public void updateCandidateList(List<String> list, boolean allowSuggestions) {
        if (candidateView != null) {
            candidateView.setZhSuggestions(list);
            if ((viewType == 0 || viewType == 13) && allowSuggestions) {
                if (list != null && !list.isEmpty()) {
                    candidateView.switchViewWithAnimation(1, false);
                    lastViewType = 0;
                    viewType = 0;
                } else {
                    if (viewType != 13) {
                        candidateView.switchViewWithAnimation(0, false);
                    }
                    if (viewType == 0) {
                        this.switchView(0);
                    }
                }
            }
        }
    }

    public void showPopupMessage(boolean showHide, String message) {
        PopupViewContainer popupContainer = getPopupContainer();
        if (popupContainer != null) {
            popupContainer.setComposingText(showHide, message);
        }
    }

    public void updateViewTypeFromState() {
        KeyboardState state = this.keyboardHost.getSwitcher().state;
        // A null state counts as default. A non-default state forces showView(0), so the main
        // keyboard reloads even when type 0 is already current.
        boolean isTextInput = state != null ? !state.isDefaultState() : false;
        this.showView(0, isTextInput, false);
    }

    public void onDetach() {
    }

    public void clearKeyboardViews() {
        if (previewPlacer != null) {
            previewPlacer.removeAllViews();
        }
        currentView = null;
        // currentView is cleared before the forced showView, so setCurrentView puts the keyboard
        // view back through replaceChild.
        this.showView(0, true, false);
    }

    public void refreshGuide() {
        this.clearGuideViews();
    }

    public int getLastViewType() {
        return lastViewType;
    }

    public boolean isViewType(int viewType) {
        return this.viewType == viewType;
    }

    public void updateCandidateLabel(String msg) {
        // Only view type 5 shows the back bar with the message.
        if (this.candidateView != null && this.viewType == 5) {
            this.candidateView.showBackBar(this.viewType, msg);
        }
    }

    public void destroy() {
        // reset runs while keyboardHost is still set, because it calls it; afterwards the IME and
        // the themed context are cleared, so init and createView are needed again.
        reset();
        releaseRecentPages();
        currentListener = defaultListener;
        ime = null;
        if (this.keyboardHost != null) {
            keyboardHost.release();
            this.keyboardHost = null;
        }
        this.themedContext = null;
    }

    private void setCurrentView(View v) {
        // Translation and alpha are reset on both views, clearing any animation offset left on
        // them.
        if (currentView != null) {
            // 还原上一个视图的位移和透明度
            currentView.setTranslationY(0);
            currentView.setAlpha(1);
        }
        if (v != null) {
            v.setTranslationY(0);
            v.setAlpha(1);
        }

        // Layout params are screen width by total height minus top padding, e.g. 900 total and 100
        // padding give 800. The keyboard view replaces the child when nothing is shown or it is
        // already current; otherwise it is added first and the old view removed after.
        if (v == keyboardView) {
            if (currentView == null || v == currentView) {
                ViewUtils.replaceChild(keyboardContainer, v, new ViewGroup.LayoutParams(
                        KeyboardHeightHelper.getScreenWidth(ime),
                        KeyboardHeightHelper.getTotalHeight(ime) -
                                KeyboardHeightHelper.getTopPadding(ime)));
            } else {
                ViewUtils.addViewSafely(keyboardContainer, v, new ViewGroup.LayoutParams(
                        KeyboardHeightHelper.getScreenWidth(ime),
                        KeyboardHeightHelper.getTotalHeight(ime) -
                                KeyboardHeightHelper.getTopPadding(ime)));
                ViewUtils.removeView2(currentView);
            }
        } else {
            // Any other view is added only when it differs from the current one, then the old one
            // is removed; showing the same view again changes nothing.
            if (v != currentView) {
                ViewUtils.addViewSafely(keyboardContainer, v, new ViewGroup.LayoutParams(
                        KeyboardHeightHelper.getScreenWidth(ime),
                        KeyboardHeightHelper.getTotalHeight(ime) -
                                KeyboardHeightHelper.getTopPadding(ime)));
                if (currentView != null) {
                    ViewUtils.removeView2(currentView);
                }
            }
        }
        currentView = v;
    }

    public CandidateViewController getCandidateView() {
        return candidateView;
    }
    public void showKeyboardRegion() {
        if (bannerImage != null) {
            bannerImage.setVisibility(View.GONE);
        }
        if (keyboardRegion != null) {
            keyboardRegion.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the guide views from the keyboard region and dismisses the dialogs.
     */
    public void clearGuideViews() {
        // Without a keyboard region nothing is done, not even closing the dialogs.
        if (keyboardRegion != null) {
            View view1 = keyboardRegion.findViewWithTag("key_guide_keyboard_language_switch");
            if (view1 != null) {
                keyboardRegion.removeView(view1);
            }
            View view2 = keyboardRegion.findViewWithTag("key_guide_keyboard_ranking_emoji");
            if (view2 != null) {
                keyboardRegion.removeView(view2);
            }
            dismissAllDialogs();
            dismissTipDialog();
            dismissPopupDialog();
            ConvenientLayout convenientLayout = getSymbolLayout();
            if (convenientLayout != null) {
                convenientLayout.setCategoryViewFrozen(false);
            }
        }
    }

    public void onResume() {
        if (inputView != null) {
            inputView.updateDrawable();
        }
    }

    public void onPause() {
        if (inputView != null) {
            inputView.releaseDrawable();
        }
    }

    /**
     * The views are set up for the editor: the first start after the view was created shows the
     * default view (main keyboard with its candidate bar).
     */
    public void onInputViewReady() {
        // -1 holds only at start or after reset, so this shows the main keyboard once per created
        // view.
        if (viewType == -1) {
            showView(0, false, false);
        }
    }

    /** Returns to the main keyboard. */
    public void resetPanel() {
        // Not forced, so it returns early when type 0 is already current.
        showView(0, false, false);
    }

    /** Closes every popup and dialog over the keyboard, e.g. when the window is hidden. */
    public void resetPanels() {
        hidePopups();
        dismissAllDialogs();
        // Clearing pendingTypes drops any queued forced switch.
        pendingTypes.clear();
    }

    public void hidePopups() {
        dismissPopup();
        dismissEmojiColorGuide();
        dismissTipDialog();
        dismissPopupDialog();
    }

    /** The input view is finishing: touches in progress on the keyboard are cancelled. */
    public void onFinishInputView() {
        invalidateKeyboardView();
    }

    /** Clears the candidate bar's suggestions. */
    public void clearInputView() {
        updateCandidate(KeyboardCallback.EMPTY, false, true);
    }

    /** Updates the keyboard's shift state from the editor's auto-caps and recapitalize state. */
    public void refreshKeyboardState(int autoCapsFlags, int recapitalizeMode) {
        if (keyboardHost != null) {
            keyboardHost.updateSelection(autoCapsFlags, recapitalizeMode);
        }
    }

    /** After a sliding input ends, the shift state follows the editor again. */
    public void updateKeyboardState(int autoCapsFlags, int recapitalizeMode) {
        refreshKeyboardState(autoCapsFlags, recapitalizeMode);
    }

    /** Restarting in the same editor: the alphabet keyboard is loaded again. */
    public void restoreKeyboard(int autoCapsFlags, int recapitalizeMode) {
        if (keyboardHost != null) {
            keyboardHost.reloadKeyboard();
            keyboardHost.updateSelection(autoCapsFlags, recapitalizeMode);
        }
    }

    /** Puts text into the editor through the key handler. */
    public void commitText(String text) {
        // Does nothing unless the keyboard settings object is a KeyEventHandler.
        if (ime != null && ime.getKeyboardSettings() instanceof KeyEventHandler) {
            ((KeyEventHandler) ime.getKeyboardSettings()).inputText(text, false, true);
        }
    }

    /** After a pick, the candidate bar leaves a special view (17) for the main one. */
    public void onCandidatePicked() {
        // Same steps as handleCandidateKey, without the special-key check.
        if (candidateView != null && candidateView.isViewType(17)) {
            candidateView.switchView(0);
            lastViewType = 0;
            viewType = 0;
        }
    }

    public void requestRelayout() {
        // Each part is refreshed only if it exists; the popup container's bottom margin is also
        // adjusted again.
        if (keyboardView != null) {
            keyboardView.requestLayout();
            keyboardView.invalidate();
        }
        if (keyboardRegion != null) {
            keyboardRegion.refreshView();
        }
        if (popupContainer != null) {
            popupContainer.adjustBottomMargin();
        }
    }
}
