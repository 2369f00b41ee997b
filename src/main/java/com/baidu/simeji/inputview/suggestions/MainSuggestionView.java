/*
 * Draws suggestion candidates through a single-line horizontal canvas list that is rebuilt at each
 * size change and fed the items last passed to setSuggestions or setZhSuggestWords. setSuggestions
 * may reorder the incoming suggestions in place, filters them, records the highlighted word and
 * pushes the words to the list with the first one selected. Touches go to the list, whose press
 * and release callbacks both lead to onCandidateSelected. In a Chinese locale that method sends
 * the pick to the editor controller, and otherwise to the suggestion manager and the
 * InputController listener. While attached, the view listens to ThemeManager and copies candidate
 * colors into the list attribute, and when TimeTracker is enabled onDraw closes the timers opened
 * for a suggestion update.
 */
package com.baidu.simeji.inputview.suggestions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.keyboard.list.CanvasList;
import com.baidu.simeji.IMEManager;
import com.keyboard.lezhuan.R;

import java.util.ArrayList;
import java.util.List;

import app.theme.BaseCanvasList;
import app.theme.Composer;
import app.theme.DisplayUtil;
import app.theme.EmojiClicker;
import app.theme.FeedbackPlayer;
import app.theme.ImeInputController;
import app.theme.InputController;
import app.theme.InputLogic;
import app.theme.KeyboardCallback;
import app.theme.InputContext;
import app.theme.KeyAttributes;
import app.theme.KeyboardLog;
import app.theme.ListKey;
import app.theme.InputViewController;
import app.theme.SingleLineHorizontalKeyboardList;
import app.theme.SkinTheme;
import app.theme.TextResolver;
import app.theme.ThemeManager;
import app.theme.ThemeStyler;
import app.theme.TimeTracker;
import app.theme.InputTimingStats;

/**
 * A view that renders the suggestion candidates on a canvas list. Touch events are
 * handled in {@link #onTouchEvent(MotionEvent)}.
 */

public class MainSuggestionView extends View implements ThemeManager.ThemeListener {

    private final KeyAttributes keyAttributes;

    /**
     * Last suggestions given to setSuggestions, with null replaced by KeyboardCallback.EMPTY; null
     * until the first call.
     */
    private KeyboardCallback suggestedWords;

    private static boolean batching = false;
    private InputController listener;

    private InputLogic inputLogic;

    private InputContext settingValues;

    /**
     * Suggestion whose word equals correctedWord in the last setSuggestions pass, or null when
     * none matched.
     */
    private KeyboardCallback.Suggestion highlightWord;

    private String typedWord;

    /**
     * Result of TextResolver for the last non-empty suggestions; an EMPTY set leaves the previous
     * value in place.
     */
    private String correctedWord;

    /**
     * Set by setSuggestions and cleared by the next onDraw, so each update closes its timers once.
     */
    private boolean pendingShowEvent = false;

    /**
     * Shared drawing attribute: theme changes write into it, and each new list is built with it.
     */
    private CanvasList.Attribute canvasAttribute;

    private SingleLineHorizontalKeyboardList canvasList;

    private Paint paint = new Paint();

    /**
     * Chinese candidates from setZhSuggestWords, read by onCandidateSelected in a Chinese locale;
     * null until first set.
     */
    private List<String> zhSuggestWords;
    /** The words last set, kept for a list built by a later size change. */
    private List<ListKey> shownItems;


    public MainSuggestionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainSuggestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Keyboard_Key values, with KeyboardView as the default style, feed KeyAttributes; the
        // array is recycled once they are read.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Keyboard_Key, 0, R.style.KeyboardView);
        this.keyAttributes = KeyAttributes.create(a);

        canvasAttribute = BaseCanvasList.createDefaultAttribute();

        // Both text size parameters get the same 20 sp converted to pixels.
        int size = DisplayUtil.spToPx(context, 20);
        CanvasList.Attribute.applyTextParams(canvasAttribute
                , size, size, 0, 0, 0, 0, 0, 0, 0);

        a.recycle();

        if (TimeTracker.enabled) {
            setWillNotDraw(false);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Until the first size change canvasList is null. Before then, setSuggestions and
        // setZhSuggestWords only store data, and touches fall back to View. Each size change
        // builds a new list, which gets the words last set.
        int sidePadding =
                ThemeStyler.dpToPx(IMEManager.app, 3);
        // Rect takes edges, not sizes. A width of 300 with padding 6 gives left 6 and right 294.
        Rect contentRect = new Rect(sidePadding, 0, getMeasuredWidth() - sidePadding, getMeasuredHeight());
        canvasList = new SingleLineHorizontalKeyboardList(this, contentRect, 6, 1, canvasAttribute);
        canvasList.setSelectMode(CanvasList.SelectMode.CLICK);
        // The press callback and the release callback both route the item index to
        // onCandidateSelected.
        canvasList.setHoldListener(new CanvasList.KeyPressListener() {
            @Override
            public void onKeyEvent(int index, ListKey key) {
                onCandidateSelected(index);
            }
        });

        canvasList.setSelectListener(new CanvasList.KeyReleaseListener() {
            @Override
            public void onKeyEvent(int index, ListKey key) {
                onCandidateSelected(index);
            }
        });
        if (shownItems != null) {
            canvasList.setItems(shownItems);
            canvasList.setSelectedIndex(0);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Once the list exists every event is reported as handled, so this view keeps the whole
        // gesture.
        boolean handle = true;
        if (canvasList != null) {
            canvasList.onTouchEvent(me);
        } else {
            handle = super.onTouchEvent(me);
        }
        return handle;
    }

    public void setListener(InputController listener) {
        this.listener = listener;
    }

    public void setInputLogic(InputLogic inputLogic) {
        this.inputLogic = inputLogic;
    }

    public void setSettingValues(InputContext setting) {
        this.settingValues = setting;
    }

    private void clearHighlight() {
        highlightWord = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvasList != null) {
            canvasList.draw(canvas, paint);
        }
        // The suggestion total timer ends on every draw, whether or not TimeTracker is enabled.
        InputTimingStats.getInstance().endSugTotalTimer();
        if (TimeTracker.enabled) {
            if (pendingShowEvent) {
                pendingShowEvent = false;
                Bundle bundle = new Bundle();
                bundle.putString("typeword", typedWord);
                TimeTracker.endTimer("event_update_suggestion_show", bundle);
                TimeTracker.endTimer("event_get_suggestions_total", bundle);
            }
        }
    }


    /**
     * A null argument becomes KeyboardCallback.EMPTY. Reordering calls setWord on the passed object
     * itself, so the caller sees the new order.
     */
    public void setSuggestions(KeyboardCallback suggestedWords) {
        clearHighlight();
        pendingShowEvent = true;
        if (suggestedWords == null) {
            this.suggestedWords = KeyboardCallback.EMPTY;
        } else {
            this.suggestedWords = suggestedWords;
        }
        boolean isCapitalized = false;

        // typedWord and the capital flag come from the current Composer; with no composer,
        // typedWord keeps its last value and nothing counts as capitalized.
        Composer composer = InputViewController.getInstance().getIme().getSuggestionController();
        if (composer != null) {
            typedWord = composer.getTypedWord();
            isCapitalized = composer.isCapitalized();
        }
        if (KeyboardCallback.EMPTY != this.suggestedWords) {
            correctedWord = TextResolver.resolveText(suggestedWords, isCapitalized);
        }
        KeyboardLog.logDebugTagged("MainSuggestionView", "setSuggestions: " + correctedWord);
        // Reordering needs at least two suggestions. With no corrected word the first two trade
        // places, or, when typedWordInfo is set, the second and third may; with a corrected word
        // the first two trade places only when it is already first. Example: [A, B, C] with
        // correctedWord A and measureEmoji(B) > 0 becomes [A, C, B], then [C, A, B].
        if (this.suggestedWords != null && this.suggestedWords.size() > 1) {

            if (correctedWord == null) {

                if (this.suggestedWords.typedWordInfo == null) {
                    swapFirstAndSecond();
                } else {
                    swapSecondAndThird();
                }

            } else if (correctedWord != null) {

                if (correctedWord.equals(this.suggestedWords.getWord(0).word)) {
                    swapFirstAndSecond();
                }
            }
        }

        List<ListKey> items = new ArrayList<>();
        for (int i = 0; i < this.suggestedWords.size(); ++i) {
            KeyboardCallback.Suggestion word = this.suggestedWords.getWord(i);
            if (word == null || word.word == null) {
                continue;
            }
            // A capitalized composition without showAll keeps only entries equal to the corrected
            // word.
            if (composer != null && composer.isCapitalized() && !this.suggestedWords.showAll) {
                if (correctedWord == null || !correctedWord.equals(word.word)) {
                    continue;
                }
            }
            items.add(new ListKey(word.word));
            // With duplicates, the last matching suggestion becomes highlightWord.
            if (correctedWord != null && correctedWord.equals(word.word)) {
                highlightWord = word;
            }
        }
        // Stored even before the list exists, so onSizeChanged can apply it.
        shownItems = items;
        if (canvasList != null) {
            canvasList.setItems(items);
            canvasList.setSelectedIndex(0);
        }
    }

    /**
     * Needs at least two suggestions. Moves the second suggestion to third place only when
     * EmojiClicker.measureEmoji gives it a positive length and a third exists; otherwise the order
     * is unchanged.
     */
    private void swapSecondAndThird() {
        KeyboardCallback.Suggestion second = suggestedWords.getWord(1);
        int wordLen = EmojiClicker.measureEmoji(second.word);

        if (wordLen > 0) {
            if (suggestedWords.size() >= 3) {
                KeyboardCallback.Suggestion third = suggestedWords.getWord(2);
                suggestedWords.setWord(second, 2);
                suggestedWords.setWord(third, 1);
            }
        }
    }

    /**
     * Runs the conditional second/third swap first, then trades the first two, so the original
     * first ends up second.
     */
    private void swapFirstAndSecond() {
        swapSecondAndThird();

        KeyboardCallback.Suggestion first = suggestedWords.getWord(0);
        suggestedWords.setWord(suggestedWords.getWord(1), 0);
        suggestedWords.setWord(first, 1);
    }

    public KeyboardCallback getSuggestedWords() {
        return suggestedWords;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so theme updates reach the view only while
        // it is in a window.
        ThemeManager.getInstance().addListener(this, true);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }


    @Override
    public void onThemeChanged2(SkinTheme theme) {
        // A null theme leaves the current colors.
        if (theme != null) {
            ColorStateList colorStateList = theme.getColorStateList(
                    "candidate", "suggestion_text_color");
            for (int i = 0; i < 3; i++) {
                StateListDrawable backgrounds = new StateListDrawable();

                ColorDrawable neureal = new ColorDrawable();
                neureal.setAlpha(0);

                ColorDrawable selectBg = new ColorDrawable();
                // The selected-state text color is also the base of the pressed background; adding
                // 0x32000000 adds 0x32 to its alpha byte, e.g. 0x00FF0000 becomes 0x32FF0000.
                int selectBgColor = colorStateList.getColorForState(new int[]{android.R.attr.state_selected}, 0);
                selectBgColor += 0x32000000;
                selectBg.setColor(selectBgColor);
                backgrounds.addState(new int[]{android.R.attr.state_pressed}, selectBg);
                backgrounds.addState(new int[]{android.R.attr.state_enabled}, neureal);

                // The list attribute takes the transparent drawable, the selected and enabled text
                // colors and the tinted background color.
                CanvasList.Attribute.applyBackground(canvasAttribute, neureal
                        , colorStateList.getColorForState(new int[]{android.R.attr.state_selected}, 0)
                        , colorStateList.getColorForState(new int[]{android.R.attr.state_enabled}, 0)
                        , selectBgColor
                        , 0, 0);
            }
        }
    }

    private void onCandidateSelected(int pos) {
        FeedbackPlayer.getInstance().playKeyFeedback(-15, this);

        // In a Chinese locale the index is read from zhSuggestWords, and the method returns there
        // whether or not a word was sent.
        if (ImeInputController.isChineseLocale()) {
            if (!zhSuggestWords.isEmpty()) {
                ImeInputController ic = InputViewController.getInstance().getIme().getEditorController();
                if (ic != null) {
                    ic.onPartialSelection(pos, zhSuggestWords.get(pos));
                }
            }
            return;
        }

        // Indexes outside suggestedWords are ignored.
        if (pos < 0 || pos >= suggestedWords.size()) {
            return;
        }
        KeyboardCallback.Suggestion word = suggestedWords.getWords().get(pos);
        // Without a listener the pick is neither reported to the suggestion manager nor passed on.
        if (listener != null) {
            // The engine learns the pick before it is committed.
            InputViewController.getInstance().getIme().mController.suggestionManager.onSuggestionPicked(word);
            listener.onPickSuggestion(word);
        }
    }

    public static void setBatching(boolean b) {
        batching = b;
    }

    public KeyboardCallback.Suggestion getHightlightWord() {
        return highlightWord;
    }

    /**
     * The list passed in is kept, not copied, and must not be null. Each string becomes one item,
     * and the selection resets to the first item when the list exists.
     */
    public void setZhSuggestWords(List<String> items) {
        zhSuggestWords = items;

        List<ListKey> listKeys = new ArrayList<>();
        for (int i = 0; i < zhSuggestWords.size(); i++) {
            listKeys.add(new ListKey(zhSuggestWords.get(i)));
        }
        shownItems = listKeys;
        if (canvasList != null) {
            canvasList.setItems(listKeys);
            canvasList.setSelectedIndex(0);
        }
    }

}
