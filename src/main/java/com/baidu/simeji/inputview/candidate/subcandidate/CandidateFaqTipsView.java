/*
 * Shows a one-time tip card for a keyboard FAQ topic, with a close button and a link that opens
 * the FAQ at that topic. A subclass supplies the topic number through getItem in the constructor;
 * on attach the card binds its views and sets its text, and on detach it marks topic 1 or 4 as
 * seen. Close only hides the card; the seen mark is written when the view leaves the window.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.simeji.settings.FaqActivity;
import com.keyboard.lezhuan.R;

import app.theme.FaqTipsManager;

/**
 * 键盘有问必答的第一次使用提示卡片
 */
public abstract class CandidateFaqTipsView extends LinearLayout implements View.OnClickListener {

    private TextView contentText;
    /**
     * Topic number; -1 means none, and setItem ignores it.
     */
    private int itemType = -1;

    public CandidateFaqTipsView(Context context) {
        this(context, null);
    }

    public CandidateFaqTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateFaqTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.include_faq_tips, this, true);

        // getItem runs during construction, before a subclass's own fields are initialised, so an
        // override can rely only on constants.
        itemType = getItem();
    }

    /**
     * Does nothing before attach, because contentText is only bound in onAttachedToWindow.
     */
    private void setContentText(String text) {
        if (contentText != null) {
            contentText.setText(text);
        }
    }

    public abstract int getItem();

    public void setGone() {
        setVisibility(GONE);
    }

    public void setItem(int item) {
        // Values below 1 are ignored; 1 shows the emoji text and any other value shows the font
        // text.
        if (item >= 1) {
            itemType = item;
            switch (item) {
                case 1:
                    setContentText(getResources().getString(R.string.faq_tips_emoji));
                    break;
                default:
                    setContentText(getResources().getString(R.string.faq_tips_font));
                    break;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImageView close = findViewById(R.id.iv_faq_tips_close);
        contentText = findViewById(R.id.tv_faq_tips);

        // Reapplies the stored topic now that the text view exists.
        setItem(itemType);

        findViewById(R.id.rl_learn_more).setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Only topics 1 and 4 are recorded; any other value marks nothing.
        switch (itemType) {
            case 1:
                FaqTipsManager.getInstance().markEmojiFaqSeen();
                break;
            case 4:
                FaqTipsManager.getInstance().markFontFaqSeen();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_faq_tips_close) {
            setVisibility(GONE);
        } else if (id == R.id.rl_learn_more) {
            FaqActivity.startExpanded(itemType);
        }
    }

}
