/*
 * Shows a centered coin-reward dialog. The page type, coin count and sub-page type passed in the
 * launching intent choose its message, its native-ad slot and what its bottom button does. The
 * static start methods fill those extras and start the activity in a new task. onCreate sizes the
 * card, then initViews reads the extras, sets up the page and requests a native ad for the chosen
 * slot. While a fresh ad is being requested, a seconds countdown replaces the close button; an ad
 * load or an ad error stops it. Show, click and coin-value events go to StatsReportHelper, and
 * onDestroy releases the ad slot and the reward-video controller.
 */
package com.baidu.simeji.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.simeji.SimejiApplication;
import com.baidu.simeji.ad.view.FeedAdCardView;
import com.baidu.simeji.inputview.popup.CoinFetchProgressView;
import com.baidu.simeji.ui.MainActivity;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.keyboard.lezhuan.R;

import java.util.HashMap;
import java.util.List;

import app.theme.AdSdkManager;
import app.theme.DefaultProvider;
import app.theme.DisplayUtil;
import app.theme.GlobalConfig;
import app.theme.ImeHelper;
import app.theme.InputViewController;
import app.theme.KeyboardLog;
import app.theme.NativeAdLoader;
import app.theme.RewardVideoController;
import app.theme.StatsReportHelper;
import app.theme.DownloadManager;
import app.theme.ToastHelper;

public class NormalDialogActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read from "extra_coin_num" with a default of 0. A value of 0 makes trackCoinValue report
     * nothing.
     */
    private int coinNum;
    /**
     * Like the other size constants, converted from dp to pixels once, when the class is
     * initialised, using the application instance.
     */
    private static final int landscapeImageWidth = DisplayUtil.dpToPx(SimejiApplication.getInstance(), 188f);
    private static final int landscapeImageHeight = DisplayUtil.dpToPx(SimejiApplication.getInstance(), 120f);
    private static final int landscapeButtonHeight = DisplayUtil.dpToPx(SimejiApplication.getInstance(), 40f);
    private static final int landscapeButtonTopMargin = DisplayUtil.dpToPx(SimejiApplication.getInstance(), 20f);
    private static final int landscapePlaceholderHeight = DisplayUtil.dpToPx(SimejiApplication.getInstance(), 20f);

    private static final int portraitImageWidth = DisplayUtil.dpToPx(SimejiApplication.getInstance(), 130f);
    private static final int portraitImageHeight = DisplayUtil.dpToPx(SimejiApplication.getInstance(), 100f);
    private static final int portraitButtonHeight = DisplayUtil.dpToPx(SimejiApplication.getInstance(), 30f);
    private static final int portraitButtonTopMargin = DisplayUtil.dpToPx(SimejiApplication.getInstance(), 10f);
    private static final int portraitPlaceholderHeight = DisplayUtil.dpToPx(SimejiApplication.getInstance(), 10f);

    private int pageType;
    private int subPageType;
    private View rootView;
    private View subView;
    private ImageView topImage;
    private TextView middleText;
    private View bottomButton;
    private TextView bottomButtonText;
    private TextView countDownText;
    private TextView descriptionText;
    private Button closeButton;
    private View placeholderView;
    private FeedAdCardView adView;
    /**
     * Assigned only by the two page-setup methods. For any other page type it stays null, and the
     * bottom button then only records a click.
     */
    private Runnable bottomClickAction;
    private NativeAdLoader adLoader;
    /**
     * Stays null unless the page type is 2, 3 or 4. When it is null no native ad is requested and
     * the countdown never starts.
     */
    private String adSlotId;
    /**
     * A value of -1 means no countdown. The page-setup methods set it to 3, and each countdown
     * tick decrements it after showing it.
     */
    private int countDown = -1;
    private Runnable countDownRunnable;
    private boolean dismissable = true;

    /**
     * setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NEW_TASK, which lets a
     * context that is not an activity start the dialog.
     */
    public static void startWithPageType(Context context, int pageType, Intent intent) {
        intent.putExtra("extra_page_type", pageType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Page type 2 is handled by setupSubPage in initViews and tracked as a double-coin show.
     */
    public static void startFetchCoinDialog(Context context, int coinNum, int subPageType) {
        Intent intent = new Intent(context, NormalDialogActivity.class);
        intent.putExtra("extra_coin_num", coinNum);
        intent.putExtra("extra_sub_page_type", subPageType);
        startWithPageType(context, 2, intent);
    }

    /**
     * Page type 4 shares setupSubPage with type 2 but has no show or click tracking.
     */
    public static void startEarnMoreDialog(Context context, int coinNum, int subPageType) {
        Intent intent = new Intent(context, NormalDialogActivity.class);
        intent.putExtra("extra_coin_num", coinNum);
        intent.putExtra("extra_sub_page_type", subPageType);
        startWithPageType(context, 4, intent);
    }

    /**
     * Page type 3 is the only type routed to setupFetchCoinPage, whose button plays a reward
     * video.
     */
    public static void startDoubleCoinDialog(Context context, int coinNum, int subPageType) {
        Intent intent = new Intent(context, NormalDialogActivity.class);
        intent.putExtra("extra_coin_num", coinNum);
        intent.putExtra("extra_sub_page_type", subPageType);
        startWithPageType(context, 3, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.layout_activity_dialog, null);
        // The full-screen root consumes taps outside the card. onClick only logs them, so tapping
        // outside does not dismiss the dialog.
        view.setOnClickListener(this);
        subView = view.findViewById(R.id.sub_view);
        // For example, a 1080 px wide screen gives a card 939 px wide (0.87 × 1080 = 939.6,
        // truncated).
        int width = (int) (0.87f * DisplayUtil.getScreenWidth());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        subView.setLayoutParams(params);
        setContentView(view);
        setupWindow();
        // initViews must run before the two tracking calls, because it is what reads pageType,
        // subPageType and coinNum from the intent. Otherwise the tracking would see the field
        // defaults.
        initViews();
        AdSdkManager.fillAd(this);
        trackDialogShow();
        trackCoinValue(coinNum);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Relies on initViews having already looked up every view that the resize touches.
        adjustLayoutForOrientation(newConfig.orientation);
    }

    /**
     * In landscape the card width is 0.61 of the screen height (a 1080 px height gives 658 px) and
     * the text size is 14sp. In portrait the width is 0.87 of the screen width and the text size
     * is 18sp. Any other orientation value leaves the layout unchanged.
     */
    private void adjustLayoutForOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = (int) (0.61f * DisplayUtil.getScreenHeight());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            subView.setLayoutParams(params);

            // The cast requires the parent layouts to supply margin-capable layout params for the
            // image, the button and the placeholder.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topImage.getLayoutParams();
            layoutParams.width = portraitImageWidth;
            layoutParams.height = portraitImageHeight;
            topImage.setLayoutParams(layoutParams);

            ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) bottomButton.getLayoutParams();
            layoutParams1.height = portraitButtonHeight;
            layoutParams1.topMargin = portraitButtonTopMargin;
            bottomButton.setLayoutParams(layoutParams1);

            ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) placeholderView.getLayoutParams();
            layoutParams2.height = portraitPlaceholderHeight;
            placeholderView.setLayoutParams(layoutParams2);

            middleText.setTextSize(14f);
            bottomButtonText.setTextSize(14f);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int width = (int) (0.87f * DisplayUtil.getScreenWidth());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            subView.setLayoutParams(params);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topImage.getLayoutParams();
            layoutParams.width = landscapeImageWidth;
            layoutParams.height = landscapeImageHeight;
            topImage.setLayoutParams(layoutParams);

            ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) bottomButton.getLayoutParams();
            layoutParams1.height = landscapeButtonHeight;
            layoutParams1.topMargin = landscapeButtonTopMargin;
            bottomButton.setLayoutParams(layoutParams1);

            ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) placeholderView.getLayoutParams();
            layoutParams2.height = landscapePlaceholderHeight;
            placeholderView.setLayoutParams(layoutParams2);

            middleText.setTextSize(18f);
            bottomButtonText.setTextSize(18f);
        }
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            // FLAG_ALT_FOCUSABLE_IM inverts how the window's focusability relates to the input
            // method, so the dialog can be focusable without interacting with the keyboard.
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.root_view);
        topImage = findViewById(R.id.top_image);
        middleText = findViewById(R.id.middle_text);
        bottomButton = findViewById(R.id.bottom_button);
        bottomButtonText = findViewById(R.id.bottom_button_content);
        countDownText = findViewById(R.id.count_down);
        descriptionText = findViewById(R.id.description);
        closeButton = findViewById(R.id.btn_close);
        placeholderView = findViewById(R.id.placeholder);

        // Runs before the page setup below assigns countDown, so this branch sees whatever value
        // the field holds at this point.
        if (countDown != -1) {
            showCountDown();
        } else {
            showCloseButton();
        }

        rootView.setOnClickListener(this);
        subView.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Shift the card up by a quarter of the top image's height once it is measured.
        topImage.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the read until after layout, so the measured height is real. For
                // example, a 120 px image lifts the card by 30 px.
                int topImageHeight = topImage.getMeasuredHeight();
                subView.setTranslationY(-(topImageHeight / 4f));
            }
        });

        Intent intent = getIntent();
        // A missing extra leaves pageType at -1. In that case no page setup runs, no ad slot is
        // chosen and the layout keeps its default text.
        pageType = intent.getIntExtra("extra_page_type", -1);
        subPageType = intent.getIntExtra("extra_sub_page_type", -1);
        coinNum = intent.getIntExtra("extra_coin_num", 0);
        adSlotId = null;
        // Type 3 gets the reward-video page. Types 2 and 4 share the sub-page, and it is the
        // sub-page type that picks its text and slot.
        if (pageType == 3) {
            setupFetchCoinPage(coinNum);
        } else if (pageType == 2 || pageType == 4) {
            setupSubPage(coinNum, subPageType);
        }
        topImage.setImageResource(R.drawable.ic_shine_coins);

        adView = findViewById(R.id.ad_view);
        boolean requestNew = false;
        if (adSlotId != null) {
            // Gets one loader per slot id. onDestroy releases it by passing the same adSlotId.
            adLoader = NativeAdLoader.getOrCreate(this, adSlotId);
            // The boolean result decides below whether the countdown starts. Both callbacks stop
            // any running countdown, and a successful load also reveals and fills the ad card.
            requestNew = adLoader.fetchAd(new TTAdNative.NativeAdListener() {
                @Override
                public void onError(int code, String message) {
                    stopCountDown();
                    showCloseButton();
                }

                @Override
                public void onNativeAdLoad(List<TTNativeAd> list) {
                    stopCountDown();
                    adView.setVisibility(View.VISIBLE);
                    adLoader.bindToCard(adView);
                }
            });
        }

        Configuration config = getResources().getConfiguration();
        // Sizing is applied after the page setup, so the first layout matches the current
        // orientation in the same way later configuration changes do.
        adjustLayoutForOrientation(config.orientation);
        // The countdown starts only when fetchAd returned true. Otherwise the close button state
        // set earlier is kept.
        if (requestNew) {
            startCountDown();
        }
    }

    private void stopCountDown() {
        // Removes the pending tick from topImage, the same view the countdown runnable is posted
        // on, so no further labels appear.
        topImage.removeCallbacks(countDownRunnable);
        showCloseButton();
    }

    private void setupSubPage(int coinNum, int subPageType) {
        Spanned middleContentText;
        // A sub-page type of -3 selects the second message and "double_coin_dialog_slot". Every
        // other value, including -1, selects the first message and "coin_reward_finish_slot".
        if (subPageType == -3) {
            middleContentText = getHtmlString(this, R.string.normal_dialog_middle_text_double_coin_success_2, coinNum);
            adSlotId = "double_coin_dialog_slot";
        } else {
            middleContentText = getHtmlString(this, R.string.normal_dialog_middle_text_double_coin_success, coinNum);
            adSlotId = "coin_reward_finish_slot";
        }
        String bottomButtonContent = getStringWithArgs(this, R.string.normal_dialog_btn_text_more_earn_coin_task);
        countDown = 3;
        // Closes the dialog and opens MainActivity with "dialog_more_task_button" as the source
        // tag.
        bottomClickAction = new Runnable() {
            @Override
            public void run() {
                finish();
                MainActivity.launchWithWhere(NormalDialogActivity.this, "dialog_more_task_button");
            }
        };
        bottomButtonText.setText(bottomButtonContent);
        middleText.setText(middleContentText);
    }

    private void setupFetchCoinPage(int coinNum) {
        Spanned middleContentText = getHtmlString(this, R.string.dialog_middle_text_fetch_coin_success, coinNum);
        String bottomButtonContent = getStringWithArgs(this, R.string.button_content_text_double_coin);
        adSlotId = "type_coin_dialog_slot";
        countDown = 3;
        bottomClickAction = new Runnable() {
            @Override
            public void run() {
                // With no network, it shows a toast and reports the failure to the
                // "double_coin_reward_slot" controller without requesting any ad.
                if (!DownloadManager.isNetworkAvailable(NormalDialogActivity.this)) {
                    ToastHelper.showMessageResWithIcon(NormalDialogActivity.this, R.string.toast_text_no_network, R.drawable.ic_wifi);
                    RewardVideoController.getInstance(NormalDialogActivity.this, "double_coin_reward_slot").reportNoNetwork();
                } else {
                    if (bottomButton != null) {
                        // The button stays unclickable until either onError or onRewardVideoAdLoad
                        // runs, which stops repeated taps from sending more ad requests.
                        bottomButton.setClickable(false);
                    }
                    RewardVideoController.getInstance(NormalDialogActivity.this, "double_coin_reward_slot").showAd(new TTAdNative.RewardVideoAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            if (bottomButton != null) {
                                bottomButton.setClickable(true);
                            }
                            ToastHelper.showMessageResWithIcon(NormalDialogActivity.this, R.string.toast_text_no_network, R.drawable.ic_coin_big);
                        }

                        @Override
                        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                            if (bottomButton != null) {
                                bottomButton.setClickable(true);
                            }
                            ImeHelper.closeKeyboard();
                            ttRewardVideoAd.showRewardVideoAd(NormalDialogActivity.this);
                            RewardVideoController.getInstance(NormalDialogActivity.this, "double_coin_reward_slot").reportAdShow();
                        }

                        @Override
                        public void onRewardVideoCached() {

                        }
                    }, new RewardVideoController.RewardVideoCallback() {
                        @Override
                        public void onRewardResult(boolean rewarded) {
                            // Only a rewarded result redeems the task token and closes the dialog.
                            // An unrewarded result leaves the dialog open so the button can be
                            // tried again.
                            if (rewarded) {
                                CoinFetchProgressView progressView = InputViewController.getInstance().getCoinFetchProgressView();
                                if (progressView != null) {
                                    progressView.redeemTaskToken();
                                }
                                finish();
                            }
                        }
                    });
                }
            }
        };
        bottomButtonText.setText(bottomButtonContent);
        middleText.setText(middleContentText);
    }

    private void showCloseButton() {
        if (countDownText != null) {
            countDownText.setVisibility(View.GONE);
        }

        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    private void showCountDown() {
        if (countDownText != null) {
            countDownText.setVisibility(View.VISIBLE);
        }

        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    private void startCountDown() {
        // Needs a countDown of at least 0 and the image view, because the ticks are posted on
        // topImage. Otherwise it falls back to the close button.
        if (countDown > -1 && topImage != null) {
            showCountDown();
            // The runnable is created once and reused, so stopCountDown can remove it by
            // reference.
            if (countDownRunnable == null) {
                countDownRunnable = new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        // Starting from 3, the ticks show "3s", "2s", "1s" and "0s" one second
                        // apart. On the fifth tick countDown is -1, so the close button appears
                        // about four seconds after the start.
                        if (topImage == null) {
                            return;
                        }
                        if (isFinishing() || countDown == -1) {
                            showCloseButton();
                            return;
                        }

                        if (countDownText != null) {
                            countDownText.setText(countDown + "s");
                        }

                        // The next tick is scheduled before the decrement, so every tick shows the
                        // value as it was on entry.
                        topImage.postDelayed(countDownRunnable, 1000L);
                        --countDown;
                    }
                };
            }
            topImage.post(countDownRunnable);
        } else {
            showCloseButton();
        }
    }

    @Override
    public void onClick(View view) {
        // The page action runs before the click is tracked. Even when the action calls finish(),
        // the click is still reported.
        if (view == bottomButton) {
            if (bottomClickAction != null) {
                bottomClickAction.run();
            }
            trackDialogClick();
        } else if (view == rootView) {
            KeyboardLog.logDebugTagged("NormalDialog", "root view clicked");
        } else if (view == subView) {
            KeyboardLog.logDebugTagged("NormalDialog", "sub view clicked");
        } else if (view == closeButton) {
            // Apart from a rewarded video or the bottom-button action, the close button is the
            // only way to end this dialog.
            GlobalConfig.globalTracker.track(DefaultProvider.create());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the native ad slot chosen during setup. The reward-video controller is released
        // even on pages that never used it.
        NativeAdLoader.destroy(adSlotId);
        RewardVideoController.destroy("double_coin_reward_slot");
        super.onDestroy();
    }

    /**
     * The resource is formatted with the arguments and then parsed with Html.fromHtml, so the
     * message strings can carry HTML markup around the coin count.
     */
    private Spanned getHtmlString(Context context, int resId, Object... args) {
        return toSpanned(context.getResources().getString(resId, args));
    }

    private String getStringWithArgs(Context context, int resId, Object... args) {
        return context.getResources().getString(resId, args);
    }

    private Spanned toSpanned(String text) {
        return Html.fromHtml(text);
    }

    // Back is ignored; the dialog closes only through its buttons.
    @Override
    public void onBackPressed() {
    }

    private void trackDialogShow() {
        // Type 2 reports the double-coin show event and type 3 reports the fetch-coin show event.
        // Type 4 and every other value report nothing.
        switch (pageType) {
            case 2:
                trackDoubleCoinShow();
                break;
            case 3:
                trackFetchCoinShow();
                break;
            default:
                break;
        }
    }

    private void trackCoinValue(int coinNum) {
        // Zero or negative coin counts report nothing. A sub-page type of -3 reports a double-coin
        // value and -2 reports a treasure-box value.
        if (coinNum > 0) {
            switch (subPageType) {
                case -3:
                    trackDoubleCoinValue(coinNum);
                    break;
                case -2:
                    trackTreasureBoxValue(coinNum);
                    break;
                default:
                    break;
            }
        }
    }

    private void trackDialogClick() {
        // Type 2 reports the earn-more click and type 3 reports the double-coin click. Every other
        // type reports nothing.
        switch (pageType) {
            case 2:
                trackEarnMoreClick();
                break;
            case 3:
                trackDoubleCoinClick();
                break;
            default:
                break;
        }
    }

    private void trackFetchCoinShow() {
        // Show and click events share the "keyboard_coin" event name and are told apart by their
        // action, page and button keys.
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "show");
        map.put("page", "type_fetch_coin_success_dialog");
        StatsReportHelper.reportEventMap("keyboard_coin", map);
    }

    private void trackDoubleCoinShow() {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "show");
        map.put("page", "type_double_coin_fetch_success_dialog");
        StatsReportHelper.reportEventMap("keyboard_coin", map);
    }

    private void trackDoubleCoinClick() {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "click");
        map.put("page", "type_fetch_coin_success_dialog");
        map.put("button", "double_coin");
        StatsReportHelper.reportEventMap("keyboard_coin", map);
    }

    private void trackEarnMoreClick() {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "click");
        map.put("page", "type_double_coin_success_dialog");
        map.put("button", "earn_more_coin_task");
        StatsReportHelper.reportEventMap("keyboard_coin", map);
    }

    private void trackTreasureBoxValue(int coinNum) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "type_treasure_box_fetch_coin_success_dialog");
        // Value events go under "coin_dialog_value", with the coin count converted to a decimal
        // string.
        map.put("value", coinNum + "");
        map.put("ad_type", "reward_video");
        StatsReportHelper.reportEventMap("coin_dialog_value", map);
    }

    private void trackDoubleCoinValue(int coinNum) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "type_double_coin_fetch_success_dialog");
        map.put("value", coinNum + "");
        map.put("ad_type", "reward_video");
        StatsReportHelper.reportEventMap("coin_dialog_value", map);
    }
}
