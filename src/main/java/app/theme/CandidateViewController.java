/*
 * Keeps one child view at a time in the candidate strip above the keyboard, chosen by an integer
 * view type. switchViewWithAnimation maps each type to a show method. That method builds its view
 * on first use and passes it to showViewAnimated, which sets it as the container's single child
 * through ViewUtils.setSingleChild. The menu, suggestion, intercept and number-keyboard views are
 * held strongly and reused. The back bar, emoji category and emotion suggestion views are held by
 * weak references and inflated again once collected. viewType records the last type requested, so
 * a repeated request for the same type does nothing; setCompactMode and showBackBar can also
 * change it.
 */
package app.theme;

import android.animation.Animator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.keyboard.NumberKeyboard;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.emotion.EmotionSuggestionView;
import com.baidu.simeji.inputview.candidate.CandidateContainer;
import com.baidu.simeji.inputview.candidate.CandidateMenuView;
import com.baidu.simeji.inputview.candidate.MainInterceptInputView;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;
import com.baidu.simeji.widget.EmojiCategory;
import com.keyboard.lezhuan.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CandidateViewController {
    private CandidateContainer container;
    private SimejiIME ime;
    private Context context;
    /**
     * Last type requested. -1 means nothing has been shown yet or setCompactMode has reset it, so
     * any real type after it passes the inequality check in switchViewWithAnimation.
     */
    private int viewType = -1;

    private CandidateMenuView candidateMenu;
    /**
     * Held weakly: if one of these views is collected while it is not in the container,
     * ensureBackBar, showEmojiCategory or showEmotionSuggestion inflates a fresh one on the next
     * request.
     */
    private WeakReference<View> backBarRef;
    private WeakReference<EmojiCategory> emojiCategoryRef;
    private WeakReference<EmotionSuggestionView> emotionSuggestionRef;
    private MainSuggestionView suggestionView;
    private MainInterceptInputView interceptView;
    private NumberKeyboard numberKeyboard;

    private Animator candidateAnimator;
    private Animator menuAnimator;
    private Animator backAnimator;
    private Animator emojiAnimator;

    /**
     * Read from the input settings in the constructor and changed afterwards only through
     * setCompactMode. When true, type 15 shows the candidate menu instead of the number keyboard,
     * and the two number-keyboard visibility helpers do nothing.
     */
    private boolean compactMode;

    /**
     * view must be a CandidateContainer, or the cast throws ClassCastException. Nothing is
     * inflated here; each view is created on the first request for its type.
     */
    public CandidateViewController(Context context, View view, SimejiIME ime) {
        this.context = context;
        this.container = (CandidateContainer) view;
        this.ime = ime;
        this.compactMode = this.ime.getInputController().getSettings().compactMode;
    }

    public CandidateContainer getContainer() {
        return container;
    }

    /**
     * Shorthand for switchViewWithAnimation with animate set to true.
     */
    public void switchView(int type) {
        switchViewWithAnimation(type, true);
    }

    /**
     * The candidate menu's selection is reset on every call, even when the requested type equals
     * the current one.
     */
    public void switchViewWithAnimation(int type, boolean animate) {
        if (candidateMenu != null) {
            candidateMenu.resetSelection();
        }
        // Password fields take no suggestions: with the number row on, their default bar (0) is
        // the number row (15). Checked on each request, so each new field gets its own.
        if (type == 0 && InputViewController.getInstance().getKeyboardHost().isNumberKeyboardEnabled()
                && EditorInfoChecks.isPasswordField(ime.getCurrentInputEditorInfo())) {
            type = 15;
        }
        // Same type as now: nothing is rebuilt or re-added. Otherwise the container is made
        // visible and the IME's input connection is set to null before the new view is shown.
        if (viewType != type) {
            ensureVisible();
            ime.setInputConnection((InputConnection) null);
            // oldType is kept because type 17 has to know whether the suggestion bar (type 1) was
            // the one being left.
            int oldType = viewType;
            // Stored before the switch runs, so show methods that test viewType already see the
            // new value. For example, showNumberKeyboard's helpers only act when it is 15.
            viewType = type;
            switch (type) {
                // -1 forces a reset. It is stored as 0, each of the four animators that exists is
                // cancelled and dropped, and then the menu is shown as for type 0.
                case -1:
                    viewType = 0;
                    if (candidateAnimator != null) {
                        candidateAnimator.cancel();
                        candidateAnimator = null;
                    }
                    if (menuAnimator != null) {
                        menuAnimator.cancel();
                        menuAnimator = null;
                    }
                    if (backAnimator != null) {
                        backAnimator.cancel();
                        backAnimator = null;
                    }
                    if (emojiAnimator != null) {
                        emojiAnimator.cancel();
                        emojiAnimator = null;
                    }
                    showCandidateMenu(animate);
                    break;
                case 0:
                    showCandidateMenu(animate);
                    break;
                case 1:
                    showSuggestions(animate);
                    break;
                // Types 4 and 21 record the new type, show the container and drop the input
                // connection, but leave the current child view in place.
                case 4:
                case 21:
                    break;
                // All six of these types share the one emoji category strip.
                case 7:
                case 8:
                case 9:
                case 12:
                case 13:
                case 18:
                    showEmojiCategory();
                    break;
                // Types 14 and 22 do not swap the child. They only mark one control in the
                // existing candidate menu as selected, and do nothing if the menu was never built.
                case 14:
                    highlightMushroom();
                    break;
                case 15:
                    showNumberKeyboard(animate);
                    break;
                case 17:
                    handlePreviousView(oldType);
                    break;
                case 19:
                    showInterceptView(animate);
                    break;
                case 20:
                    showThemeRecommend(animate);
                    break;
                case 22:
                    highlightKeyboardLayout();
                    break;
                // Any other value throws, after viewType already holds the unknown type and the
                // container has been made visible.
                default:
                    throw new IllegalArgumentException("Unknown view type: " + type);
            }
        }
    }

    private void highlightKeyboardLayout() {
        if (candidateMenu != null) {
            View view = candidateMenu.findViewById(R.id.control_keyboard_layout);
            if (view != null) {
                view.setSelected(true);
                view.invalidate();
            }
        }
    }

    /**
     * When leaving the suggestion bar and no suggestion has been applied, the typed word is
     * committed if no word is highlighted, and a space goes through the key handler after gesture
     * input. When a suggestion has been applied, the selection state is refreshed from the
     * connection's current selection. Every path then ends on the recent-emotion bar.
     */
    private void handlePreviousView(int oldType) {
        if (oldType == 1 && suggestionView != null) {
            InputLogic input = ime.getInputSession();
            if (!input.isSuggestionApplied()) {
                KeyboardCallback.Suggestion hightlightWord = suggestionView.getHightlightWord();
                Composer composer = input.getComposer();
                boolean isComposerGesture = composer != null && composer.isGestureInput();
                if (hightlightWord == null) {
                    input.commitTypedWord(ime.getInputController().getSettings(), String.valueOf(-35));
                }
                if (isComposerGesture) {
                    ((KeyEventHandler) ime.getKeyboardSettings()).inputText(" ", false, true);
                }
            } else {
                input.updateSelectionState(input.getConnection().getSelectionStart(),
                    input.getConnection().getSelectionEnd(), true);
            }
        }
        showEmotionSuggestion();
    }

    /**
     * Reuses the weakly held view while it is alive; otherwise it inflates one with no parent,
     * gives it the key listener and view type 0, and caches it weakly. Recent emotions are loaded
     * again on every call, not just when the view is built.
     */
    private void showEmotionSuggestion() {
        EmotionSuggestionView emotionSuggestion = null;
        if (emotionSuggestionRef != null && emotionSuggestionRef.get() != null) {
            emotionSuggestion = emotionSuggestionRef.get();
        }
        if (emotionSuggestion == null) {
            emotionSuggestion = (EmotionSuggestionView) View.inflate(
                context, R.layout.layout_emotion_sugview, null);
            emotionSuggestion.setListener(ime.getKeyboardSettings());
            emotionSuggestion.setViewType(0);
            emotionSuggestionRef = new WeakReference<>(emotionSuggestion);
        }
        emotionSuggestion.setData(RecentEmotionManager.getInstance(context).getRecentEmotions());
        showView(emotionSuggestion);
    }

    /**
     * Inflated against the container with attachToRoot false, so it gets the container's layout
     * params without being attached. showViewAnimated then turns on the emoji background because
     * this is the cached category view.
     */
    private void showEmojiCategory() {
        EmojiCategory emojiCategory = null;
        if (emojiCategoryRef != null && emojiCategoryRef.get() != null) {
            emojiCategory = emojiCategoryRef.get();
        }
        if (emojiCategory == null) {
            emojiCategory = (EmojiCategory) LayoutInflater.from(context).inflate(
                R.layout.candidate_emoji_category, container, false);
            emojiCategoryRef = new WeakReference<>(emojiCategory);
        }
        showView(emojiCategory);
        // While the language-switch guide flag is still unset, each visit sets a separate prepare
        // flag.
        boolean guidedLanguage = DefaultPrefs.getBoolean4(context, "key_guide_keyboard_language_switch", false);
        if (!guidedLanguage) {
            DefaultPrefs.putBoolean4(context, "key_guide_keyboard_language_switch_prepare", true);
        }
    }

    /**
     * Reuses the back bar, and both of its buttons send code -16 as a press and a release to the
     * key handler. The title starts as the built-in string. It is then replaced by the title field
     * of the stored recommendation JSON when that is present. optString gives an empty string if
     * the field is missing, and malformed JSON leaves the built-in title.
     */
    private void showThemeRecommend(boolean animate) {
        View backBar = ensureBackBar();
        InputViewController.getInstance().getLastViewType();
        ((ImageView) backBar.findViewById(R.id.iv_control_back_main))
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ime.getKeyboardSettings().onCodeInput(-16, 0, 0, false);
                    ime.getKeyboardSettings().onReleaseKey(-16, false);
                }
            });
        ((ImageView) backBar.findViewById(R.id.iv_control_back_last))
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ime.getKeyboardSettings().onCodeInput(-16, 0, 0, false);
                    ime.getKeyboardSettings().onReleaseKey(-16, false);
                }
            });
        TextView title = backBar.findViewById(R.id.tv_control_title);
        title.setText(R.string.item_text_theme_recommend);
        showViewAnimated(backBar, animate);
        String json = MainProcessPrefs.getString3(context, "key_keyboard_recommend_theme", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                title.setText(obj.optString("title"));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void highlightMushroom() {
        if (candidateMenu != null) {
            View mushroom = candidateMenu.findViewById(R.id.control_mushroom);
            if (mushroom != null) {
                mushroom.setSelected(true);
                mushroom.invalidate();
            }
        }
    }

    /**
     * The suggestion view is shared with setSuggestions and setZhSuggestions, which build it too,
     * so data can arrive before the bar is ever shown.
     */
    private void showSuggestions(boolean animate) {
        ensureSuggestionView();
        showViewAnimated(suggestionView, animate);
    }

    private void showInterceptView(boolean animate) {
        ensureInterceptView();
        showViewAnimated(interceptView, animate);
    }

    /**
     * Builds the intercept view if needed, so its text can be set before type 19 is first shown.
     */
    public void setInterceptText(String text) {
        ensureInterceptView();
        interceptView.setInterceptInput(text);
    }

    /**
     * Built once and held strongly. Its listener, input logic and setting values are read from the
     * IME only when it is created.
     */
    private void ensureInterceptView() {
        if (interceptView == null) {
            interceptView = (MainInterceptInputView) LayoutInflater.from(context).inflate(
                R.layout.layout_candidate_intercept_input, container, false);
            interceptView.setListener(ime.getKeyboardSettings());
            interceptView.setInputLogic(ime.getInputSession());
            interceptView.setSettingValues(ime.getInputController().inputManager.getCurrent());
        }
    }

    /**
     * In compact mode, type 15 falls back to the candidate menu while viewType stays 15. Otherwise
     * the number keyboard is shown and its visibility follows the host's number-keyboard setting.
     * The helpers pass their viewType == 15 check because switchViewWithAnimation stored the type
     * first.
     */
    private void showNumberKeyboard(boolean animate) {
        if (compactMode) {
            showCandidateMenu(animate);
        } else {
            ensureNumberKeyboard();
            showViewAnimated(numberKeyboard, animate);
            if (InputViewController.getInstance().getKeyboardHost().isNumberKeyboardEnabled()) {
                showNumberKeyboardIfSelected();
            } else {
                hideNumberKeyboard();
            }
        }
    }

    /**
     * Created once with the IME's key listener and kept for the controller's lifetime. Types 14
     * and 22 select controls inside this same instance.
     */
    private void showCandidateMenu(boolean animate) {
        if (candidateMenu == null) {
            candidateMenu = (CandidateMenuView) LayoutInflater.from(context).inflate(
                R.layout.layout_candidate_controller, container, false);
            candidateMenu.setKeyboardActionListener(ime.getKeyboardSettings());
        }
        showViewAnimated(candidateMenu, animate);
    }

    public void setSuggestions(KeyboardCallback suggestions) {
        ensureSuggestionView();
        suggestionView.setSuggestions(suggestions);
    }

    public void setZhSuggestions(List<String> list) {
        ensureSuggestionView();
        suggestionView.setZhSuggestWords(list);
    }

    private void ensureSuggestionView() {
        if (suggestionView == null) {
            suggestionView = (MainSuggestionView) LayoutInflater.from(context).inflate(
                R.layout.layout_candidate_suggestion, container, false);
            suggestionView.setListener(ime.getKeyboardSettings());
            suggestionView.setInputLogic(ime.getInputSession());
            suggestionView.setSettingValues(ime.getInputController().inputManager.getCurrent());
        }
    }

    /**
     * Built once from the number-keyboard XML. It is sized from KeyboardHeightHelper's current
     * screen width and top padding, and those values are not read again while the keyboard exists.
     */
    private void ensureNumberKeyboard() {
        if (numberKeyboard == null) {
            numberKeyboard = (NumberKeyboard) LayoutInflater.from(context).inflate(
                R.layout.number_keyboard, container, false);
            KeyboardParams params = new KeyboardParams();
            params.topPadding = KeyboardHeightHelper.getTopPadding(context);
            params.width = KeyboardHeightHelper.getScreenWidth(context);
            KeyboardState state = new KeyboardState(ime, KeyboardHeightHelper.getScreenWidth(context), KeyboardHeightHelper.getTopPadding(context));
            KeyboardBuilder kbd = new KeyboardBuilder<>(context, params);
            kbd.load(R.xml.kbd_password_num, state);
            numberKeyboard.setKeyboard(kbd.build());
        }
    }

    public boolean isViewType(int type) {
        return viewType == type;
    }

    /**
     * Shows the back bar directly, not through switchViewWithAnimation, so the container's
     * visibility and input connection are left as they are. The main button sends -16. The other
     * button sends nextCode: -29 by default and for type 16, and -20 for type 5, which sends -16
     * first. Type 16 also sets viewType to 11, so a following switch request for 11 does nothing.
     */
    public void showBackBar(int type, String title) {
        View backBar = ensureBackBar();
        int nextCode = -29;
        switch (type) {
            case 5:
                nextCode = -20;
                break;
            case 16:
                viewType = 11;
                nextCode = -29;
                break;
        }
        // Copied into a final local so the anonymous listener below can capture it.
        final int capturedCode = nextCode;
        ((ImageView) backBar.findViewById(R.id.iv_control_back_main))
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ime.getKeyboardSettings().onCodeInput(-16, 0, 0, false);
                    ime.getKeyboardSettings().onReleaseKey(-16, false);
                }
            });
        ((ImageView) backBar.findViewById(R.id.iv_control_back_last))
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (capturedCode == -20) {
                        ime.getKeyboardSettings().onCodeInput(-16, 0, 0, false);
                        ime.getKeyboardSettings().onReleaseKey(-16, false);
                    }
                    ime.getKeyboardSettings().onCodeInput(capturedCode, 0, 0, false);
                    ime.getKeyboardSettings().onReleaseKey(capturedCode, false);
                }
            });
        ((TextView) backBar.findViewById(R.id.tv_control_title)).setText(title);
        showView(backBar);
    }

    /**
     * Returns the cached bar or inflates a new one. On every call it loads fresh drawables and
     * tints both icons and the title from the current theme, so a theme change shows the next time
     * the bar is used.
     */
    private View ensureBackBar() {
        View backBar = null;
        if (backBarRef != null) {
            backBar = backBarRef.get();
        }
        if (backBar == null) {
            backBar = LayoutInflater.from(context).inflate(
                R.layout.layout_candidate_back, container, false);
            backBarRef = new WeakReference<>(backBar);
        }
        ImageView back = backBar.findViewById(R.id.iv_control_back_last);
        ImageView main = backBar.findViewById(R.id.iv_control_back_main);
        TextView title = backBar.findViewById(R.id.tv_control_title);
        SkinTheme theme = ThemeManager.getInstance().getCurrentTheme();
        ColorStateList tint = theme.getColorStateList("convenient", "setting_icon_color");
        Drawable backDrawable = ContextCompat.getDrawable(context, R.drawable.icon_back_last);
        Drawable mainDrawable = ContextCompat.getDrawable(context, R.drawable.icon_keyboard);
        back.setImageDrawable(new TintedDrawable(backDrawable, tint));
        main.setImageDrawable(new TintedDrawable(mainDrawable, tint));
        title.setTextColor(theme.getIntFromConfig("convenient", "setting_icon_text_color"));
        return backBar;
    }

    /**
     * Changing the mode clears viewType to -1, so the next switch request rebuilds under the new
     * mode even for the type already shown. Passing the current mode changes nothing.
     */
    public void setCompactMode(boolean compact) {
        if (compact != compactMode) {
            viewType = -1;
            compactMode = compact;
        }
    }

    /**
     * Always passes animate as true.
     */
    private void showView(View view) {
        showViewAnimated(view, true);
    }

    /**
     * The emoji background is on only when view is the currently cached emoji category; any other
     * view turns it off.
     */
    private void showViewAnimated(View view, boolean animate) {
        container.setEmojiBackground(emojiCategoryRef != null
            && view == emojiCategoryRef.get());
        ViewUtils.setSingleChild(container, view);
    }

    private void ensureVisible() {
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only when not in compact mode and type 15 is current. Together those checks mean
     * showNumberKeyboard has already built the keyboard, since setCompactMode resets viewType
     * whenever the mode changes. INVISIBLE keeps the view's space in the layout, unlike GONE.
     */
    public void hideNumberKeyboard() {
        if (!compactMode && viewType == 15 && numberKeyboard.getVisibility() == View.VISIBLE) {
            numberKeyboard.setVisibility(View.INVISIBLE);
        }
    }

    public void showNumberKeyboardIfSelected() {
        if (!compactMode && viewType == 15 && numberKeyboard.getVisibility() != View.VISIBLE) {
            numberKeyboard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null when the view was never built or has been collected.
     */
    public EmotionSuggestionView getEmotionSuggestionView() {
        return emotionSuggestionRef != null ? emotionSuggestionRef.get() : null;
    }

    public EmojiCategory getEmojiCategory() {
        return emojiCategoryRef != null ? emojiCategoryRef.get() : null;
    }

    public int getViewType() {
        return viewType;
    }

    public CandidateMenuView getCandidateMenu() {
        return candidateMenu;
    }
}
