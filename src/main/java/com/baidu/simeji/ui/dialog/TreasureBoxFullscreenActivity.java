/*
 * Shows a full-screen treasure-box prompt whose button plays a reward video from the
 * "coin_chest_reward_slot" controller. onCreate sizes the window to the screen, fills in the
 * message and preloads the video. A tap checks the network, disables the button, asks the
 * controller to show the ad and arms a five-second fallback that re-enables the button. When the
 * video reports its result, a rewarded outcome asks the progress view for coins and the activity
 * then finishes in either case. onDestroy releases the controller for the slot.
 */
package com.baidu.simeji.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.simeji.inputview.popup.CoinFetchProgressView;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.keyboard.lezhuan.R;

import java.util.HashMap;

import app.theme.DisplayUtil;
import app.theme.ImeHelper;
import app.theme.InputViewController;
import app.theme.DownloadManager;
import app.theme.RewardVideoController;
import app.theme.StatsReportHelper;
import app.theme.ToastHelper;

public class TreasureBoxFullscreenActivity extends AppCompatActivity implements View.OnClickListener {
    private View bottomButton;
    private TextView middleText;
    private RewardVideoController rewardAdHelper;

    public static void start(Context context) {
        Intent intent = new Intent(context, TreasureBoxFullscreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_treasure_full_screen_dialog);
        setupWindow();
        bottomButton = findViewById(R.id.bottom_button);
        middleText = findViewById(R.id.middle_text);
        // The range is passed as a literal text argument into the formatted message.
        String boxNum = "3-5";
        String middle = getString(R.string.treasure_box_middle_text_find_treasure_box, boxNum);
        middleText.setText(Html.fromHtml(middle));

        bottomButton.setOnClickListener(this);
        rewardAdHelper = RewardVideoController.getInstance(this, "coin_chest_reward_slot");
        // Preloads the video as soon as the screen opens, ahead of the first tap.
        rewardAdHelper.preload();
        trackShow();
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Overrides the window size with the full screen width and height in pixels.
            layoutParams.width = DisplayUtil.getScreenWidth();
            layoutParams.height = DisplayUtil.getScreenHeight();
            window.setAttributes(layoutParams);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    @Override
    public void onClick(final View view) {
        // Only the bottom button has this listener, so the switch has a single case.
        switch (view.getId()) {
            case R.id.bottom_button:
                if (!DownloadManager.isNetworkAvailable(this)) {
                    ToastHelper.showMessageResWithIcon(this, R.string.toast_text_no_network, R.drawable.ic_wifi);
                    rewardAdHelper.reportNoNetwork();
                } else {
                    // The button stays disabled until the ad loads or the fallback runs. onError
                    // does not re-enable it, so that path depends on the fallback.
                    view.setClickable(false);
                    rewardAdHelper.showAd(new TTAdNative.RewardVideoAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            ToastHelper.showMessageResWithIcon(TreasureBoxFullscreenActivity.this, R.string.toast_text_no_network, R.drawable.ic_coin_big);
                        }

                        @Override
                        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                            ImeHelper.closeKeyboard();
                            // Cancels the fallback so that after a successful load it neither
                            // detaches the listener nor shows the no-network toast.
                            view.removeCallbacks(fallbackRunnable);
                            view.setClickable(true);
                            ttRewardVideoAd.showRewardVideoAd(TreasureBoxFullscreenActivity.this);
                            rewardAdHelper.reportAdShow();
                        }

                        @Override
                        public void onRewardVideoCached() {

                        }
                    }, rewardCallback);
                    // Re-enable the button if no ad has loaded within five seconds.
                    view.postDelayed(fallbackRunnable, 5000L);
                    // The click is recorded only when the network check passed and an ad was
                    // requested.
                    trackFetchClick();
                }
        }
    }

    /**
     * Passes null to the controller's setAdListener, re-enables the button and shows the
     * no-network toast five seconds after an ad request that has not loaded.
     */
    Runnable fallbackRunnable = new Runnable() {
        @Override
        public void run() {
            rewardAdHelper.setAdListener(null);
            bottomButton.setClickable(true);
            Toast.makeText(TreasureBoxFullscreenActivity.this, R.string.toast_text_no_network, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Shared by every showAd call. The activity finishes whether or not a reward was granted, and
     * only a rewarded result requests the coins.
     */
    RewardVideoController.RewardVideoCallback rewardCallback = new RewardVideoController.RewardVideoCallback() {
        @Override
        public void onRewardResult(boolean rewarded) {
            if (rewarded) {
                CoinFetchProgressView progressView = InputViewController.getInstance().getCoinFetchProgressView();
                if (progressView != null) {
                    progressView.requestCoinRewardSilently();
                }
            }
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        RewardVideoController.destroy("coin_chest_reward_slot");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Unlike NormalDialogActivity, back is passed to the default handling, so it closes this
        // screen.
        super.onBackPressed();
    }

    private void trackShow() {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "show");
        map.put("page", "treasure_box_dialog");
        StatsReportHelper.reportEventMap("keyboard_coin", map);
    }

    private void trackFetchClick() {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "click");
        map.put("page", "treasure_box_dialog");
        map.put("button", "fetch_coin_instantly");
        StatsReportHelper.reportEventMap("keyboard_coin", map);
    }
}
