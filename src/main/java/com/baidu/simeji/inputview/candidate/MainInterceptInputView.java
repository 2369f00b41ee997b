/*
 * Shows the intercepted input inside a themed, outlined box with a clear button. setInterceptInput
 * keeps the raw string and passes it to the fitting text view. A text watcher shows the clear
 * button only while that text has non-whitespace content, and a tap on the button hands the stored
 * string to the InputController. Theme changes recolour the text and the box's 1dp outline.
 */
package com.baidu.simeji.inputview.candidate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.simeji.IMEManager;
import com.keyboard.lezhuan.R;

import app.theme.InputController;
import app.theme.InputContext;
import app.theme.InputLogic;
import app.theme.SkinTheme;
import app.theme.ThemeManager;
import app.theme.ThemeStyler;

public class MainInterceptInputView extends LinearLayout implements View.OnClickListener, ThemeManager.ThemeListener {
    private CandidateInterceptInputTextView inputText;
    private View clearButton;
    private InputController listener;
    private InputLogic inputLogic;
    private InputContext settingValues;
    /**
     * Kept unchanged so the clear callback receives the full string even when the displayed text
     * is ellipsized.
     */
    private String interceptInput;

    public MainInterceptInputView(Context context) {
        this(context, null);
    }

    public MainInterceptInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainInterceptInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        inputText = findViewById(R.id.input_text);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only text counts as empty and hides the button.
                if (TextUtils.isEmpty(inputText.getText().toString().trim())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

        });
        clearButton = findViewById(R.id.et_clear);
        // The clear button is the only view given this listener, so onClick needs no check on
        // which view was tapped.
        clearButton.setOnClickListener(this);
    }

    public void setListener(InputController listener) {
        this.listener = listener;
    }

    public void setInputLogic(InputLogic inputLogic) {
        this.inputLogic = inputLogic;
    }

    public void setSettingValues(InputContext settingValues) {
        this.settingValues = settingValues;
    }

    public void setInterceptInput(String interceptInput) {
        // Requires onFinishInflate to have run, since inputText is assigned there.
        this.interceptInput = interceptInput;
        inputText.setInterceptInputText(interceptInput);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onThemeChanged2(SkinTheme newTheme) {
        if (null != newTheme) {
            ColorStateList textColor = newTheme.getColorStateList("candidate", "suggestion_text_color");
            int strokeColor = newTheme.getIntFromConfig("candidate", "highlight_color");
            // Expects the layout to give this view a GradientDrawable background; the cast throws
            // for any other type.
            GradientDrawable drawable = (GradientDrawable) getBackground();
            this.setBackgroundDrawable(drawable);
            // 1dp converted to pixels for the outline width.
            int strokeWidth = ThemeStyler.dpToPx(IMEManager.app, 1.0F);
            drawable.setStroke(strokeWidth, strokeColor);
            inputText.setTextColor(textColor);
        }
    }

    @Override
    public void onClick(View v) {
        if (null != listener) {
            // Nothing happens when no listener is set.
            listener.onClearInterceptInput(interceptInput);
        }
    }
}
