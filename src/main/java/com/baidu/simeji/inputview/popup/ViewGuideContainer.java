/*
 * Shows a two-step guide overlay: showGuide puts up the first page, whose button swaps in the coin
 * page, and that page's button hides the whole container. Each show call first makes the container
 * visible and removes any earlier children, so only one page is attached at a time. Each page's
 * height is the keyboard input area plus the coin progress container.
 */
package com.baidu.simeji.inputview.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.keyboard.lezhuan.R;

import app.theme.DisplayUtil;
import app.theme.KeyboardHeightHelper;
import app.theme.MultiProcessPrefs;

public class ViewGuideContainer extends FrameLayout {
    public ViewGuideContainer(Context context) {
        super(context);
    }

    public ViewGuideContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewGuideContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns false only when there is no context; otherwise it leaves the container visible and
     * empty.
     */
    private boolean prepareContainer() {
        if (getContext() != null) {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
            removeAllViews();
            return true;
        }
        return false;
    }

    public boolean showCoinGuide() {
        if (prepareContainer()) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_coin_fetch_progress_bar_coin_guide, this, false);
            int guideHeight = calcGuideHeight(getContext());
            // Inflating with this container as root, without attaching, gives the page FrameLayout
            // params, so the cast works and the new height is used by addView.
            FrameLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();
            lp.height = guideHeight;
            addView(view);
            view.findViewById(R.id.btn_click).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    ViewGuideContainer.this.hideGuide();
                }
            });
            return true;
        }
        return false;
    }

    public boolean showGuide() {
        if (prepareContainer()) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_coin_fetch_progress_bar_guide, this, false);
            int guideHeight = calcGuideHeight(getContext());
            FrameLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();
            lp.height = guideHeight;
            addView(view);
            view.findViewById(R.id.btn_click).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    ViewGuideContainer.this.removeAllViews();
                    ViewGuideContainer.this.showCoinGuide();
                }
            });
            return true;
        }
        return false;
    }

    public void hideGuide() {
        removeAllViews();
        setVisibility(View.GONE);
    }

    /**
     * Covers the keys area and the coin progress container stacked above it.
     */
    private int calcGuideHeight(Context context) {
        return calcInputViewHeight(context) + calcContainerHeight(context);
    }

    private int calcInputViewHeight(Context context) {
        // The preference is read through the view's own context, while the heights use the passed
        // context.
        boolean enableNumRow = MultiProcessPrefs.getBoolean(getContext(), "key_number_row_enabled", false);
        return KeyboardHeightHelper.getBodyHeightFor(context, enableNumRow) + KeyboardHeightHelper.getTopPadding(context);
    }

    private int calcContainerHeight(Context context) {
        // The dimension in pixels minus 2dp, truncated: a 150 px dimension at density 3 gives 144.
        return (int) (context.getResources().getDimension(R.dimen.keyboard_popup_coin_progress_view_container_height) - DisplayUtil.dpToPx(context, 2.0f));
    }
}
