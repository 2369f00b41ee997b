/*
 * Shows a single emoji button in the candidate area. A click sends key code -33 as a press and
 * release to the keyboard's input controller, then refreshes the button's selected state. While
 * attached it listens for theme changes and re-tints the icon with the theme's tab_icon_color.
 * refreshState marks the button selected when the candidate view reports view type 7, and clears
 * its background while selected.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.simeji.inputview.redpoint.RedPointConvenientView;
import com.keyboard.lezhuan.R;

import app.theme.CandidateViewController;
import app.theme.DisplayUtil;
import app.theme.InputController;
import app.theme.InputViewController;
import app.theme.SkinTheme;
import app.theme.ThemeManager;
import app.theme.TintedDrawable;

public class EmojiTabView extends LinearLayout implements View.OnClickListener, ThemeManager.ThemeListener {

	private InputController inputController;
	private RedPointConvenientView emojiButton;
    /**
     * Kept for loading the icon drawables when the theme changes.
     */
    private Context context;

    public EmojiTabView(Context context) {
		this(context, null);
	}

	public EmojiTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	// 初始化
	private void init(Context context) {
        this.context = context;
		setHorizontalScrollBarEnabled(false);
		inflate(context, R.layout.layout_candidate_emoji_menu, this);
		// Fetched once at construction and reused for every click.
		inputController = InputViewController.getInstance().getIme().getKeyboardSettings();
		// 表情
		emojiButton = findViewById(R.id.iv_control_emoji);
		// Hidden on API 16 and below, though it still gets the click listener.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			emojiButton.setVisibility(View.GONE);
		}
		emojiButton.setOnClickListener(this);
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());

		// Large screens get the pad variant of the icon here and again in onThemeChanged2.
		if (DisplayUtil.isLargeScreen()) {
		    emojiButton.setImageResource(R.drawable.emoji_tab_emoji_pad);
        }
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with removeListener in onDetachedFromWindow; refreshState then syncs selection
		// and background with the current candidate view.
		ThemeManager.getInstance().addListener(this, true);
		refreshState();
	}

	private void refreshState() {
		CandidateViewController candidateController = InputViewController.getInstance().getCandidateView();
		emojiButton.setSelected(candidateController.isViewType(7));
		SkinTheme theme = ThemeManager.getInstance().getCurrentTheme();
		if (theme != null) {
			int bgColor = theme.getIntFromConfig("convenient", "tab_background");
			// When selected the background becomes 0, which is transparent; otherwise it takes the
			// theme's tab_background color. A null theme leaves the background unchanged.
			emojiButton.setBackgroundColor(emojiButton.isSelected() ? 0 : bgColor);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ThemeManager.getInstance().removeListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_control_emoji) {
			// The press comes before the release, so the input controller sees a full key stroke.
			inputController.onCodeInput(-33, 0, 0, false);
			inputController.onReleaseKey(-33, false);
		}
		// Runs after any click, so selection reflects the candidate view type the key just
		// produced.
		refreshState();
	}

	@Override
	public void onThemeChanged2(SkinTheme skinTheme) {
		// A null theme keeps the current icon.
		if (skinTheme != null) {
            Drawable emoji_btn;
			if (DisplayUtil.isLargeScreen()) {
                emoji_btn = context.getResources().getDrawable(R.drawable.emoji_tab_emoji_pad);
            } else {
                emoji_btn = context.getResources().getDrawable(R.drawable.skin_default_keyboard_icon_emoji);
            }
            ColorStateList list = skinTheme.getColorStateList("convenient", "tab_icon_color");
            TintedDrawable drawable = new TintedDrawable(emoji_btn, list);
			emojiButton.setImageDrawable(drawable);
		}
	}
}
