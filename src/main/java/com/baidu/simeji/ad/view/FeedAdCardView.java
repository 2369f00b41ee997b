package com.baidu.simeji.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeAd;

/**
 * Card that shows one native (feed) ad: its title and description. The whole card is the ad's
 * click area; binding registers it with the ad, which then reports the show.
 */
public class FeedAdCardView extends FrameLayout {

    private TextView titleView;
    private TextView descriptionView;

    public FeedAdCardView(Context context) {
        super(context);
        init(context);
    }

    public FeedAdCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FeedAdCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        descriptionView = new TextView(context);
        column.addView(titleView);
        column.addView(descriptionView);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void bindAd(TTNativeAd ad, TTNativeAd.AdInteractionListener listener) {
        titleView.setText(ad.getTitle());
        descriptionView.setText(ad.getDescription());
        ad.registerViewForInteraction(this, this, listener);
    }
}
