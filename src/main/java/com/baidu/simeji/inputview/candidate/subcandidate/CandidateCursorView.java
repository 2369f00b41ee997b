/*
 * Runs a clipboard-and-cursor panel for the input method: cut or select-all, copy, paste, delete
 * and a select-mode toggle, plus four auto-repeating arrow buttons around a sector view that
 * lights the pressed direction. Clicks and repeats go to the current InputConnection as
 * context-menu actions or key events. Local state (selectMode, hasSelection, hasTextBefore/After
 * and the last selection range) is kept current by the IME's selection callbacks and drives both
 * button behaviour and colours. onFinishInflate binds views, onAttachedToWindow registers
 * listeners and captures the connection, and refreshColors must run before updateStateColors or
 * updateCutSelectAllButton, which read the icons it builds.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.widget.ClipboardButtonClickRepeatView;
import com.baidu.simeji.widget.ClipboardButtonView;
import com.baidu.simeji.widget.RepeatClickImageView;
import com.baidu.simeji.widget.SelectedSectorCircleView;
import com.keyboard.lezhuan.R;

import app.theme.FeedbackPlayer;
import app.theme.InputViewController;
import app.theme.MultiProcessPrefs;
import app.theme.SkinTheme;
import app.theme.ThemeManager;
import app.theme.TintedDrawable;

public class CandidateCursorView extends FrameLayout implements
        View.OnClickListener, SimejiIME.SelectionListener,
        RepeatClickImageView.OnRepeatClickListener, ThemeManager.ThemeListener {

    /**
     * Shows a cut icon and label while text is selected and a select-all icon and label otherwise;
     * see updateCutSelectAllButton.
     */
    private ClipboardButtonView cutOrSelectAllButton;
    private ClipboardButtonView pasteButton;
    private ClipboardButtonView copyButton;
    private ClipboardButtonView deleteButton;
    private TextView selectButton;
    //方向键
    private RepeatClickImageView arrowButtons[];
    private RepeatClickImageView leftButton;
    private RepeatClickImageView upButton;
    private RepeatClickImageView rightButton;
    private RepeatClickImageView downButton;

    private SelectedSectorCircleView sectorView;
    /**
     * Arrow icons tinted solid highlight colour, shown while selectMode is on; index order matches
     * arrowButtons.
     */
    private Drawable[] selectedArrowIcons;
    /**
     * Arrow icons that turn highlight colour only while pressed, shown while selectMode is off.
     */
    private Drawable[] normalArrowIcons;

    private Drawable cutIcon;
    private Drawable selectAllIcon;

    /**
     * When true, arrow keys are wrapped in a shift press so the editor extends the selection
     * instead of moving the caret.
     */
    private boolean selectMode;
    /**
     * True when the editor reports a non-empty selection; chooses cut over select-all and lets
     * arrows move even when no text lies on that side.
     */
    private boolean hasSelection;
    /**
     * Set from a one-character look each side of the cursor; gates the right/down and left/up
     * arrows so they do nothing at the edge of the text.
     */
    private boolean hasTextAfter;
    private boolean hasTextBefore;

    private SimejiIME ime;
    /**
     * Captured once in onAttachedToWindow and not refreshed afterwards; every editing action is
     * skipped while it is null.
     */
    private InputConnection inputConnection;

    /**
     * Last selection bounds from onSelectionUpdated; both are 0 after attach or detach until the
     * first update arrives.
     */
    private int selectionStart = 0;
    private int selectionEnd = 0;

    private int selectedColor;
    private int backgroundColor;
    private int normalTextColor;
    /**
     * Text colour of the select button while selectMode is on, assigned in refreshColors.
     */
    private int pressedTextColor = -1;

    /**
     * Icon resources in the same left, up, right, down order as arrowButtons.
     */
    private int[] arrowIconIds = {
            R.drawable.icn_move_left, R.drawable.icn_move_up, R.drawable.icn_move_right, R.drawable.icn_move_down
    };

    public CandidateCursorView(Context context) {
        this(context, null);
    }

    public CandidateCursorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateCursorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * 按下光标控制键，主要用在输入控制上
     */
    private void sendArrowKey(int keyEventCode) {
        if (ime == null || ime.getCurrentInputConnection() == null) {
            return;
        }

        if (selectMode) {
            ime.getCurrentInputConnection().sendKeyEvent(new KeyEvent(
                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        } else {
            ime.getInputSession().resetComposing();
        }
        if (ime != null) {
            ime.sendDownUpKeyEvents(keyEventCode);
        }
        if (selectMode) {
            ime.getCurrentInputConnection().sendKeyEvent(new KeyEvent(
                    KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
        }
    }

    @Override
    protected void onFinishInflate() {
        // Binds every child by id; the layout must contain all of them or the listener calls below
        // throw.
        super.onFinishInflate();

        cutOrSelectAllButton = findViewById(R.id.btn_cursor_all_or_cut);
        pasteButton = findViewById(R.id.btn_cursor_paste);
        deleteButton = findViewById(R.id.btn_cursor_delete);
        copyButton = findViewById(R.id.btn_cursor_copy);
        selectButton = findViewById(R.id.btn_cursor_select);
        leftButton = findViewById(R.id.btn_cursor_left);
        upButton = findViewById(R.id.btn_cursor_up);
        rightButton = findViewById(R.id.btn_cursor_right);
        downButton = findViewById(R.id.btn_cursor_down);

        cutOrSelectAllButton.setOnClickListener(this);
        pasteButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);

        leftButton.setOnClickRepeatListener(this);
        upButton.setOnClickRepeatListener(this);
        rightButton.setOnClickRepeatListener(this);
        downButton.setOnClickRepeatListener(this);

        findViewById(R.id.btn_cursor_copy).setOnClickListener(this);

        final ClipboardButtonClickRepeatView buttonView = ((ClipboardButtonClickRepeatView) findViewById(R.id.btn_cursor_delete));
        buttonView.setOnClickRepeatListener(new ClipboardButtonClickRepeatView.OnClickRepeatListener() {
            @Override
            public void onPress(View view) {

            }

            @Override
            public boolean onRepeat(View view) {
                // Without a connection it returns false and sends nothing.
                if (inputConnection != null) {
                    pasteButton.setPressed(false);
                } else {
                    return false;
                }
                FeedbackPlayer.getInstance().vibrateDefault();
                inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                // Deleting removes the selection, so select mode is switched off and the colours
                // follow.
                if (selectMode) {
                    selectMode = !selectMode;
                    updateStateColors();
                }
                return true;
            }
        });
        sectorView = findViewById(R.id.sscv_game_control);
        // 1 is the idle direction; onRepeatStart sets 2 to 5 for left, up, right and down and
        // onRepeatEnd returns it to 1.
        sectorView.setDirection(1);
        // Leaves a circle of half the select button size unpainted in the middle, so a 48px button
        // leaves a 24px radius blank for the select button.
        sectorView.setUnDrawRadius(getResources().getDimensionPixelOffset(R.dimen.dimen_clipboard_select_btn_size) / 2);

        arrowButtons = new RepeatClickImageView[4];
        arrowButtons[0] = leftButton;
        arrowButtons[1] = upButton;
        arrowButtons[2] = rightButton;
        arrowButtons[3] = downButton;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, true);
        ime = InputViewController.getInstance().getIme();
        if (ime != null) {
            inputConnection = ime.getCurrentInputConnection();
            ime.addSelectionListener(this);
        }
        if (inputConnection != null) {
            // Flag 1 is InputConnection.GET_TEXT_WITH_STYLES; only emptiness is checked. If there
            // is no connection, hasSelection keeps its value, which is false after a detach.
            CharSequence cs = inputConnection.getSelectedText(1);
            hasSelection = !TextUtils.isEmpty(cs);
        }
        // The panel opens in select mode exactly when text is already selected.
        selectMode = hasSelection;
        refreshColors();
        updateCutSelectAllButton();
        updateStateColors();
        updateCursorContext();
    }

    /**
     * Reads all panel colours from the current theme, stores the ones updateStateColors needs, and
     * builds fresh tinted icons, so it must run before updateStateColors and
     * updateCutSelectAllButton.
     */
    private void refreshColors() {
        SkinTheme skinTheme = ThemeManager.getInstance().getCurrentTheme();

        boolean darkMode = (MultiProcessPrefs.getInt(getContext(), "key_current_theme_type", 1) == 3);

        int defaultTextColor = skinTheme.getIntFromConfig("convenient", "convenient_btn_nor_text_color");
        int defaultHighColor = skinTheme.getIntFromConfig("candidate", "highlight_color");
        int defaultBgColor;
        int defaultPressTextColor;

        // In the darkMode branch the sector fill and pressed text colour are fixed values instead
        // of theme settings.
        if (darkMode) {

            defaultBgColor = Color.parseColor("#1f000000");

            defaultPressTextColor = Color.parseColor("#6a4100");
        } else {
            defaultBgColor = skinTheme.getIntFromConfig("convenient", "bottom_background");
            defaultPressTextColor = skinTheme.getIntFromConfig("convenient", "convenient_btn_press_text_color");
        }
        int defaultBgBgColor = skinTheme.getIntFromConfig("convenient", "setting_icon_background_color");

        selectedColor = defaultHighColor;
        backgroundColor = defaultBgBgColor;
        normalTextColor = defaultTextColor;
        pressedTextColor = defaultPressTextColor;

        sectorView.setNormalColor(defaultBgColor);
        sectorView.setSelectedColor(defaultHighColor);

        // The select button's background must be a GradientDrawable (a shape), or this cast
        // throws.
        Drawable selectorBg = selectButton.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) selectorBg;
        gradientDrawable.setColor(defaultBgBgColor);

        // Two states: highlight colour while pressed, normal text colour in every other state.
        ColorStateList selectedTextColorList = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{
                        defaultHighColor, defaultTextColor
                }
        );

        Drawable cutDrawable = getResources().getDrawable(R.drawable.icn_cut);
        cutIcon = new TintedDrawable(cutDrawable, selectedTextColorList);

        Drawable selectAllDrawable = getResources().getDrawable(R.drawable.icn_select_all);
        selectAllIcon = new TintedDrawable(selectAllDrawable, selectedTextColorList);

        cutOrSelectAllButton.setTextColor4TextView(selectedTextColorList);
        copyButton.setDrawableAndColors(getResources().getDrawable(R.drawable.icn_copy), defaultTextColor, defaultHighColor);
        pasteButton.setDrawableAndColors(getResources().getDrawable(R.drawable.icn_paste), defaultTextColor, defaultHighColor);
        deleteButton.setDrawableAndColors(getResources().getDrawable(R.drawable.icn_backspace), defaultTextColor, defaultHighColor);

        // A single catch-all state, so arrows wrapped with this list are always the highlight
        // colour.
        ColorStateList arrowHighStateList = new ColorStateList(
                new int[][]{new int[]{}},
                new int[]{
                        defaultHighColor
                }
        );

        int count = arrowIconIds.length;
        selectedArrowIcons = new Drawable[count];
        normalArrowIcons = new Drawable[count];
        for (int i = 0; i < count; i++) {
            // Each icon is loaded twice so the highlight and normal wrappers do not share one
            // Drawable object.
            Drawable hDrawable = getResources().getDrawable(arrowIconIds[i]);
            selectedArrowIcons[i] = new TintedDrawable(hDrawable, arrowHighStateList);

            Drawable nDrawable = getResources().getDrawable(arrowIconIds[i]);
            normalArrowIcons[i] = new TintedDrawable(nDrawable, selectedTextColorList);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ime != null) {
            ime.removeSelectionListener(this);
        }
        ThemeManager.getInstance().removeListener(this);
        selectMode = false;
        hasSelection = false;
        selectionStart = 0;
        selectionEnd = 0;
        if (sectorView != null) {
            sectorView.clearCache();
        }
    }

    @Override
    public void onSelectionUpdated(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                   int candidatesStart, int candidatesEnd) {
        // updateCursorContext queries the connection directly, so calling it before the new bounds
        // are stored does not change its result.
        updateCursorContext();
        selectionStart = newSelStart;
        selectionEnd = newSelEnd;
        // For example, 3 and 7 give a selection and the cut button; 5 and 5 give none and the
        // select-all button.
        hasSelection = selectionStart != selectionEnd;
        updateCutSelectAllButton();
    }

    /**
     * Asks for one character after and one before the cursor (flag 1 requests styled text); an
     * empty result on a side blocks arrows toward that side unless text is selected.
     */
    private void updateCursorContext() {
        if (inputConnection != null) {
            CharSequence cursorAfter = inputConnection.getTextAfterCursor(1, 1);
            CharSequence cursorBefore = inputConnection.getTextBeforeCursor(1, 1);
            hasTextBefore = !TextUtils.isEmpty(cursorBefore);
            hasTextAfter = !TextUtils.isEmpty(cursorAfter);
        }
    }

    @Override
    public void onClick(View v) {
        FeedbackPlayer.getInstance().vibrateDefault();
        // Each click first releases the paste button's pressed look; cut and copy set it again to
        // point at paste.
        pasteButton.setPressed(false);
        int id = v.getId();
        if (id == R.id.btn_cursor_all_or_cut) {
            if (inputConnection != null) {
                // With a selection the button cuts and leaves select mode; without one it selects
                // all, entering select mode only when the cursor has text on either side.
                if (hasSelection) {  // 剪切
                    inputConnection.performContextMenuAction(android.R.id.cut);
                    selectMode = false;
                    updateStateColors();
                    pasteButton.setPressed(true);
                } else {
                    if (!isCursorAtEmptyText()) {
                        selectMode = true;
                        updateStateColors();
                    }
                    inputConnection.performContextMenuAction(android.R.id.selectAll);
                }
            }
        } else if (id == R.id.btn_cursor_copy) {
            if (inputConnection != null) {
                if (hasSelection) {
                    inputConnection.performContextMenuAction(android.R.id.copy);
                    pasteButton.setPressed(true);

                    // After attach with text already selected, both bounds stay 0 until the first
                    // selection update, and this check then leaves the selection as it is instead
                    // of moving the caret to 0.
                    if ((selectionStart != 0 || selectionEnd != 0) && ime != null) {
                        inputConnection.setSelection(selectionStart, selectionStart);
                    }
                }
                if (selectMode) {
                    selectMode = false;
                    updateStateColors();
                }
            }
        } else if (id == R.id.btn_cursor_paste) {
            if (inputConnection != null) {
                inputConnection.performContextMenuAction(android.R.id.paste);
                if (selectMode) {
                    selectMode = !selectMode;
                    updateStateColors();
                }
            }
        } else if (id == R.id.btn_cursor_select) {
            // Turning select mode off with a selection collapses it to its start, e.g. bounds 4 to
            // 9 leave the caret at 4.
            selectMode = !selectMode;
            updateStateColors();
            if (!selectMode && hasSelection && inputConnection != null) {
                inputConnection.setSelection(selectionStart, selectionStart);
            }
        }
    }

    /**
     * Only looks one character each way, so it is true just when the field has no text next to the
     * cursor, such as an empty field.
     */
    private boolean isCursorAtEmptyText() {
        CharSequence after = inputConnection.getTextAfterCursor(1, 1);
        CharSequence before = inputConnection.getTextBeforeCursor(1, 1);
        return (TextUtils.isEmpty(before) && TextUtils.isEmpty(after));
    }

    @Override
    public void onRepeatStart(View arrowButton) {
        arrowButton.setPressed(true);
        int id = arrowButton.getId();
        if (id == R.id.btn_cursor_left) {
            sectorView.setDirection(2);
        } else if (id == R.id.btn_cursor_up) {
            sectorView.setDirection(3);
        } else if (id == R.id.btn_cursor_right) {
            sectorView.setDirection(4);
        } else if (id == R.id.btn_cursor_down) {
            sectorView.setDirection(5);
        }
    }

    @Override
    public boolean onRepeat(View arrowButton) {

        FeedbackPlayer.getInstance().vibrateDefault();

        int id = arrowButton.getId();
        if (id == R.id.btn_cursor_left) {
            // Up is gated like left and down like right, by text before or after the cursor.
            if (hasSelection || hasTextBefore) {
                sendArrowKey(KeyEvent.KEYCODE_DPAD_LEFT);
                updateCutSelectAllButton();
            }
        } else if (id == R.id.btn_cursor_up) {
            if (hasSelection || hasTextBefore) {
                sendArrowKey(KeyEvent.KEYCODE_DPAD_UP);
                updateCutSelectAllButton();
            }
        } else if (id == R.id.btn_cursor_right) {
            if (hasSelection || hasTextAfter) {
                sendArrowKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                updateCutSelectAllButton();
            }
        } else if (id == R.id.btn_cursor_down) {
            if (hasSelection || hasTextAfter) {
                sendArrowKey(KeyEvent.KEYCODE_DPAD_DOWN);
                updateCutSelectAllButton();
            }
        }
        return true;
    }

    /**
     * Applies the selectMode look: select button fill and text colour, and which arrow icon set is
     * shown. Needs refreshColors to have filled the icon arrays first.
     */
    private void updateStateColors() {
        final int selectColor;
        final Drawable[] arrowIcons;
        final int selectIconColor;
        if (selectMode) {
            selectColor = selectedColor;
            arrowIcons = selectedArrowIcons;
            selectIconColor = pressedTextColor;
        } else {
            selectColor = backgroundColor;
            arrowIcons = normalArrowIcons;
            selectIconColor = normalTextColor;
        }

        Drawable selectorBg = selectButton.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) selectorBg;
        gradientDrawable.setColor(selectColor);
        selectButton.setTextColor(selectIconColor);

        int count = arrowButtons.length;
        for (int i = 0; i < count; i++) {
            arrowButtons[i].setImageDrawable(arrowIcons[i]);
        }
    }

    //有选中内容时显示剪切，否则显示全选
    private void updateCutSelectAllButton() {
        // Icons come from refreshColors, so a theme change must rebuild them before this runs.
        if (hasSelection) {
            cutOrSelectAllButton.setImageDrawable4ImageView(cutIcon, false);
            cutOrSelectAllButton.setText4TextView(getResources().getString(R.string.candidate_cursor_cut));
        } else {
            cutOrSelectAllButton.setText4TextView(getResources().getString(R.string.candidate_cursor_select_all));
            cutOrSelectAllButton.setImageDrawable4ImageView(selectAllIcon, false);
        }
    }

    @Override
    public void onRepeatEnd(View arrowButton) {
        sectorView.setDirection(1);
        arrowButton.setPressed(false);
    }

    @Override
    public void onThemeChanged2(SkinTheme skinTheme) {
        refreshColors();
        updateCutSelectAllButton();
        updateStateColors();
        if (sectorView != null) {
            sectorView.clearCache();
            sectorView.setDirection(1);
        }
    }
}
