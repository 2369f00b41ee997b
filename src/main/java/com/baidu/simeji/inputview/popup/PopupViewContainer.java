/*
 * Hosts the coin progress panel and the pinyin composing view in one frame; both are inflated in
 * onFinishInflate and added in that order, so the composing view draws over the panel. Progress
 * reads and writes are forwarded to CoinFetchProgressView and return 0 when the panel was not
 * found. showCoinViewIfAvailable decides whether the panel is shown and sets the composing view's
 * background to match, and setComposingText shows or hides the composing string.
 */
package com.baidu.simeji.inputview.popup;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.android.inputmethod.pinyinime.ComposingView;
import com.baidu.simeji.IMEManager;
import com.keyboard.lezhuan.R;

import app.theme.TaskServerIdentity;
import app.theme.DisplayUtil;
import app.theme.DownloadManager;
import app.theme.InputController;
import app.theme.KeyboardHeightHelper;
import app.theme.KeyboardLog;
import app.theme.MultiProcessPrefs;
import app.theme.ToastHelper;
import app.theme.UserManager;

public class PopupViewContainer extends FrameLayout implements View.OnClickListener {
    private InputController inputController;
    private CoinFetchProgressView progressView;
    private View containerView;
    private ComposingView composingView;

    public PopupViewContainer(Context context) {
        super(context);
        initView();
    }

    public PopupViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PopupViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
    }

    @Override // android.view.View
    protected void onFinishInflate() {
        KeyboardLog.logDebugTagged("PopupViewContainer", "onFinishInflate()");
        super.onFinishInflate();
        // Inflating without attaching builds layout params for this FrameLayout from the layout
        // root; addView then attaches the view with them.
        this.containerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_coin_fetch_progress, this, false);
        addView(this.containerView);
        // Stays null if the layout lacks this id, which is why the progress getters fall back to
        // 0.
        this.progressView = this.containerView.findViewById(R.id.coin_fetch_progress_view);
        this.composingView = (ComposingView) LayoutInflater.from(getContext()).inflate(R.layout.layout_pinyin_composingview, this, false);
        addView(this.composingView);
    }

    @Override // android.view.View
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        KeyboardLog.logDebugTagged("PopupViewContainer", "onSizeChanged()");
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setCurrentProgressValue(int value) {
        if (this.progressView != null) {
            this.progressView.setProgressBarProgressValue(value);
        }
    }

    public int getCurrentProgressValue() {
        if (this.progressView != null) {
            return this.progressView.getCurrentProgressBarProgressValue();
        }
        return 0;
    }

    public int getProgressTotalValue() {
        if (this.progressView != null) {
            return this.progressView.getProgressBarTotalValue();
        }
        return 0;
    }

    private int getInputViewHeight() {
        // Body height depends on the number-row preference; top padding is added on top.
        boolean enableNumRow = MultiProcessPrefs.getBoolean(getContext(), "key_number_row_enabled", false);
        return KeyboardHeightHelper.getBodyHeightFor(getContext(), enableNumRow) + KeyboardHeightHelper.getTopPadding(getContext());
    }

    public void setKeyboardActionListener(InputController InputController) {
        this.inputController = InputController;
    }

    public void adjustBottomMargin() {
        // Needs FrameLayout.LayoutParams on this view. With a 700 px total height at density 3,
        // the margin is 700 - 6 = 694 px; setLayoutParams triggers a new layout pass.
        int deviation = DisplayUtil.dpToPx(getContext(), 2.0f);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.bottomMargin = KeyboardHeightHelper.getTotalHeight(getContext()) - deviation;
        setLayoutParams(lp);
    }

    public boolean isCoinViewVisible() {
        return this.containerView != null && this.containerView.getVisibility() == View.VISIBLE;
    }

    public CoinFetchProgressView getCoinFetchProgressView() {
        return this.progressView;
    }

    public boolean showCoinViewIfAvailable() {
        boolean shown = false;
        // The coin view is shown only when the network is up, the user is not banned, and a stored
        // token exists. The composing view is transparent over the coin view and opaque otherwise.
        if (DownloadManager.isNetworkAvailable(getContext()) && !UserManager.isBanned() && !TextUtils.isEmpty(TaskServerIdentity.getStoredToken())) {
            if (this.containerView != null) {
                this.containerView.setVisibility(View.VISIBLE);
            }
            if (this.composingView != null) {
                this.composingView.setBackgroundColor(0);
            }
            shown = true;
        } else {
            // Only the network case shows a toast; a banned user or a missing token hides the
            // panel without a message.
            if (!DownloadManager.isNetworkAvailable(getContext())) {
                ToastHelper.showMessageResWithIcon(IMEManager.app, R.string.toast_text_no_network, R.drawable.ic_wifi);
            }
            if (this.containerView != null) {
                this.containerView.setVisibility(View.GONE);
            }
            if (this.composingView != null) {
                this.composingView.setBackgroundColor(-525831);
            }
        }
        return shown;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
    }

    public boolean isComposingViewVisible() {
        return this.composingView != null && this.composingView.getVisibility() == View.VISIBLE;
    }

    public void setComposingText(boolean show, String composing) {
        // A null string hides the view even when show is true; INVISIBLE keeps its space in the
        // layout, unlike GONE. composingView is used without a null check, so onFinishInflate must
        // have run.
        if (show && composing != null) {
            this.composingView.setmComposingStr(composing);
            this.composingView.setVisibility(View.VISIBLE);
        }else {
            this.composingView.setVisibility(View.INVISIBLE);
        }
        this.composingView.invalidate();
    }

    public ComposingView getmComposingView() {
        return this.composingView;
    }
}
