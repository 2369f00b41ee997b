/*
 * A three-slot suggestion strip for emotion strings, with an arrow button that opens an
 * EmotionDialog holding the full list. setData fills the slots, and onFinishInflate must have run
 * first because it looks up the child views. The view intercepts every touch and hit-tests its own
 * visible children. A release over a child is turned into a click, and onClick routes it either to
 * selectWord or to the popup. Theme colours arrive through the ThemeManager listener, which is
 * registered on attach and removed on detach. On detach the recent-emotion list is also saved.
 */
package com.baidu.simeji.emotion;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyboard.lezhuan.R;

import java.util.List;

import app.theme.EmotionDialog;
import app.theme.FeedbackPlayer;
import app.theme.InputController;
import app.theme.InputViewController;
import app.theme.KeyEventHandler;
import app.theme.RecentEmotionManager;
import app.theme.SkinTheme;
import app.theme.ThemeManager;
import app.theme.TintedDrawable;

public class EmotionSuggestionView extends LinearLayout implements View.OnClickListener, ThemeManager.ThemeListener {
    private static final String TAG = EmotionSuggestionView.class.getSimpleName();
    private TextView[] wordViews;
    private View[] dividers;
    private ImageView emotionButton;
    private EmotionDialog suggestionPopup;
    private InputController listener;
    private List<String> suggestions;
    private int viewType;

    /**
     * This handles all touches because onInterceptTouchEvent always returns true, so children
     * never get events directly. On each event the child under the finger is marked pressed and
     * selected, and every other visible child is cleared.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            View itemView;
            int cnt = getChildCount();

            int action = event.getActionMasked();
            View selectedView = null;
            Rect r = new Rect();
            int x = (int) event.getX();
            int y = (int) event.getY();
            for (int i = 0; i < cnt; ++i) {
                itemView = getChildAt(i);
                // Invisible children are skipped, so the button and dividers hidden by view type 1
                // can never be hit or clicked.
                if (itemView.getVisibility() != View.VISIBLE) {
                    continue;
                }

                itemView.getHitRect(r);
                if (r.contains(x, y)) {
                    selectedView = itemView;
                    selectedView.setSelected(true);
                    selectedView.setPressed(true);
                } else {
                    itemView.setSelected(false);
                    itemView.setPressed(false);
                }
            }

            // UP and CANCEL both clear highlights. Only UP over a child fires its click, so
            // dragging away cancels the selection.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                for (int i = 0; i < cnt; ++i) {
                    itemView = getChildAt(i);
                    if (itemView.getVisibility() != View.VISIBLE) {
                        continue;
                    }

                    itemView.setPressed(false);
                    itemView.setSelected(false);
                }

                if (selectedView != null && action == MotionEvent.ACTION_UP) {
                    selectedView.callOnClick();
                }
            }
            return true;
        }
    };

    public EmotionSuggestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmotionSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each slot's tag is its index, and onClick passes it to selectWord to index into the
        // suggestions list.
        wordViews = new TextView[3];
        wordViews[0] = findViewById(R.id.word_0);
        wordViews[0].setOnClickListener(this);
        wordViews[0].setTag(0);

        wordViews[1] = findViewById(R.id.word_1);
        wordViews[1].setOnClickListener(this);
        wordViews[1].setTag(1);

        wordViews[2] = findViewById(R.id.word_2);
        wordViews[2].setOnClickListener(this);
        wordViews[2].setTag(2);

        dividers = new View[3];
        dividers[0] = findViewById(R.id.divider_0);
        dividers[1] = findViewById(R.id.divider_1);
        dividers[2] = findViewById(R.id.divider_2);

        emotionButton = findViewById(R.id.emotion_button);
        emotionButton.setOnClickListener(this);

        setOnTouchListener(touchListener);
    }

    /**
     * Only type 1 changes the layout here. It hides the arrow button and dividers, and the same
     * type later selects ranking text colours and the refresh after input.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;

        switch (viewType) {
            case 1:
                emotionButton.setVisibility(INVISIBLE);
                for (View v : dividers) {
                    v.setVisibility(INVISIBLE);
                }
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    public void setListener(InputController listener) {
        this.listener = listener;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.word_0:
            case R.id.word_1:
            case R.id.word_2:
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    selectWord((Integer) tag);
                }
                break;
            case R.id.emotion_button:
                showSuggestionPopup();
                break;
        }
    }

    /**
     * Key feedback plays before the bounds check, so tapping an empty slot still gives feedback.
     * For example, with two suggestions, index 2 returns without input.
     */
    private void selectWord(Integer index) {
        FeedbackPlayer.getInstance().playKeyFeedback(-15, this);

        if (index < 0 || index >= suggestions.size()) {
            return;
        }

        String word = suggestions.get(index);

        // The chosen word moves to the front of the recent list before it is typed, so the refresh
        // below reads the updated order.
        RecentEmotionManager.getInstance(getContext()).moveToFront(word);

        if (listener != null) {
            ((KeyEventHandler) listener).inputText(word, false, true);
            // In type 1, the candidate bar's own emotion strip is then refilled from the recent
            // list, so it reflects the word just used.
            if (this.viewType == 1) {
                EmotionSuggestionView view = InputViewController.getInstance().getCandidateView().getEmotionSuggestionView();
                if (view != null) {
                    view.setData(RecentEmotionManager.getInstance(getContext()).getRecentEmotions());
                }
            }
        }
    }

    /**
     * The dialog is built once, and its listener is copied only at that point. A later setListener
     * call does not reach an existing dialog, but the items are refreshed on every show.
     */
    private void showSuggestionPopup() {
        if (suggestionPopup == null) {
            suggestionPopup = new EmotionDialog(getContext(), this);
            suggestionPopup.setListener(listener);
        }
        suggestionPopup.setItems(suggestions);
        suggestionPopup.show();
    }

    @Override
    public void onThemeChanged2(SkinTheme theme) {
        if (theme == null) {
            return;
        }

        for (int i = 0; i < 3; i++) {
            ColorStateList textColorStateList = theme.getColorStateList("candidate", "suggestion_text_color");
            StateListDrawable fgSelectedList = new StateListDrawable();
            ColorDrawable fgCD1 = new ColorDrawable();
            fgCD1.setAlpha(0);
            ColorDrawable fgCD2 = new ColorDrawable();
            // The pressed background is the selected-state text colour with 0x32000000 added. The
            // enabled state uses a fully transparent drawable, so only pressed slots get a visible
            // tint.
            fgCD2.setColor(0x32000000 + textColorStateList.getColorForState(new int[]{android.R.attr.state_selected}, 0));
            fgSelectedList.addState(new int[]{android.R.attr.state_pressed}, fgCD2);
            fgSelectedList.addState(new int[]{android.R.attr.state_enabled}, fgCD1);
            wordViews[i].setBackgroundDrawable(fgSelectedList);

            if (this.viewType == 0) {
                // In type 0, a partly transparent default text colour is forced opaque. For
                // example, alpha 0x80 becomes 0xFF. Alpha 0 or 0xFF keeps the list as it is.
                int alpha = Color.alpha(textColorStateList.getColorForState(new int[0], 0));
                if (alpha > 0 && alpha != 0xFF) {
                    ColorStateList opaqueColorStateList = textColorStateList.withAlpha(0xFF);
                    wordViews[i].setTextColor(opaqueColorStateList);
                } else {
                    wordViews[i].setTextColor(textColorStateList);
                }
            } else {
                ColorStateList rankingTextColorStateList = theme.getColorStateList("convenient", "ranking_text_color");
                wordViews[i].setTextColor(rankingTextColorStateList);
            }
        }

        {
            // The arrow icon is tinted with the candidate suggestion colour in every view type.
            ColorStateList textColorStateList = theme.getColorStateList("candidate", "suggestion_text_color");
            Resources resources = this.getResources();
            Drawable emotionImg = resources.getDrawable(R.drawable.icon_arrow_down);
            TintedDrawable mDrawable = new TintedDrawable(emotionImg, textColorStateList);
            emotionButton.setImageDrawable(mDrawable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The true flag is passed to ThemeManager along with the listener registration.
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
        // Detaching persists the recent-emotion order changed by selectWord.
        RecentEmotionManager.getInstance(getContext()).save();
    }

    private void clearPressed() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setPressed(false);
        }
    }

    public void setData(List<String> suggestionsList) {
        this.suggestions = suggestionsList;
        // Reset the pressed state of the child views
        clearPressed();

        // Up to three items are shown, and any remaining slots are blanked. For example, five
        // suggestions show the first three, and one suggestion fills slot 0 and clears slots 1 and
        // 2.
        int count = Math.min(3, suggestionsList.size());

        for (int i = 0; i < count; i++) {
            wordViews[i].setText(this.suggestions.get(i));
        }
        for (int i = count; i < 3; i++) {
            wordViews[i].setText("");
        }
    }

}
