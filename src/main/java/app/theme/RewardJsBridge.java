/*
 * Object exposed to WebView JavaScript through @JavascriptInterface methods. It returns the stored
 * token and device id, shows interstitial and reward-video ads, and reports how long remains until
 * the next reward video. Calls from the page do not arrive on the main thread, so ad and toast
 * work is posted with runOnUiThread. After a reward video succeeds, grantIncentiveReward requests
 * coins for a task, then shows a result dialog and sends stats events once it appears. The
 * countdown and the incentive reward path share the last reward time kept in UserManager.
 */
package app.theme;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.webkit.JavascriptInterface;

import com.baidu.simeji.SimejiApplication;
import com.keyboard.lezhuan.R;

import java.util.HashMap;

public class RewardJsBridge {

    private Activity activity;

    public RewardJsBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * 获取token
     */
    @JavascriptInterface
    public String getToken() {
        return TaskServerIdentity.getStoredToken();
    }

    /**
     * 获取设备ID
     */
    @JavascriptInterface
    public String getDeviceId() {
        return TaskServerIdentity.getDeviceId();
    }

    @JavascriptInterface
    public void showInterstitialAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without network, the user sees a toast and the slot is only preloaded; otherwise
                // the ad is shown and the slot refilled.
                if(!DownloadManager.isNetworkAvailable(activity)){
                    ToastHelper.showMessage(activity.getString(R.string.network_error));
                    InterstitialAdLoader.getOrCreate(activity, "lottery_inter_slot").preload();
                    return ;
                }

                InterstitialAdLoader.getOrCreate(activity, "lottery_inter_slot").showAndRefill();
            }
        });
    }

    // 看视频拿金币
    @JavascriptInterface
    public void showIncentiveVideo(final boolean incentive) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!DownloadManager.isNetworkAvailable(activity)){
                    ToastHelper.showMessageResWithIcon(activity, R.string.toast_text_no_network, R.drawable.ic_wifi);
                    // incentive picks the slot, which is only preloaded when there is no network.
                    String slotCode = incentive ? "mission_center_reward_slot" : "bonus_chest_reward_slot";
                    RewardVideoController.getInstance(activity, slotCode).preload();
                }else{
                    String slotCode = incentive ? "mission_center_reward_slot" : "bonus_chest_reward_slot";
                    RewardVideoController.getInstance(activity, slotCode).show(
                            new RewardVideoController.RewardVideoCallback(){
                                @Override
                                public void onRewardResult(boolean awardSuccess) {
                                    // Coins are requested only when the video reports a successful
                                    // award.
                                    if(awardSuccess){
                                        grantIncentiveReward(incentive);
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * 返回距下次看视频的剩余时间，间隔时间5分钟
     */
    @JavascriptInterface
    public long getVideoCountDownTime() {
        // Five minutes in elapsedRealtime milliseconds. For example, 120000 ms since the last
        // reward returns 180000, 400000 ms gives -100000 clamped to 0, and zero or negative
        // elapsed time gives the full 300000 and restarts the interval from now.
        long timeUnit = 5 * 60 * 1000;
        long passed = SystemClock.elapsedRealtime() - UserManager.getLastRewardTime();
        long countDown = timeUnit - passed;
        if (countDown >= timeUnit) {
            countDown = timeUnit;
        }
        // Only the full-interval case writes the last reward time, so the next call counts down
        // from this moment.
        if (countDown == timeUnit) {
            UserManager.setLastRewardTime(SystemClock.elapsedRealtime());
        }
        if(countDown < 0){
            countDown = 0;
        }
        return countDown;
    }

    private void grantIncentiveReward(final boolean incentive){
        // incentive selects task 6, otherwise task 9.
        int taskId = incentive ? 6 : 9;
        TaskCoinHelper.fetchCoin(taskId, new TaskCoinHelper.TaskCoinCallback(){
            @Override
            public void onStart() {
                ToastHelper.showMessageResWithIcon(SimejiApplication.getInstance(), R.string.toast_text_coin_is_coming, R.drawable.ic_coin_big);
            }

            @Override
            public void onCoinGranted(final int coin) {
                // The grant is handled on the UI thread because it cancels the toast and shows a
                // dialog. For incentive rewards it also stores the reward time, which restarts the
                // five-minute countdown in getVideoCountDownTime.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.cancelToast();

                        if (incentive) {
                            UserManager.setLastRewardTime(SystemClock.elapsedRealtime());
                        }

                        showRewardDialog(coin, incentive);
                    }
                });
            }

            @Override
            public void onTokenReceived(String t) {

            }

            @Override
            public void onNetworkError() {
                ToastHelper.showMessage(SimejiApplication.getInstance(),
                        SimejiApplication.getInstance().getString(R.string.toast_text_no_network));
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure() {
                ToastHelper.showMessage(SimejiApplication.getInstance(),
                        SimejiApplication.getInstance().getString(R.string.toast_text_unkonw_error));
            }

            @Override
            public void onLimitReached(int errorMsgForUser) {
                // errorMsgForUser is a string resource id, shown with the coin icon.
                ToastHelper.showMessageResWithIcon(activity, errorMsgForUser, R.drawable.ic_coin_big);
            }
        });
    }

    private void showRewardDialog(int coin, boolean incentive) {
        ToastHelper.cancelToast();
        NormalDialog dialog = new NormalDialog.Builder(activity)
                .setIconRes(R.drawable.ic_shine_coins)
                .setTitle(activity.getString(R.string.set_input_method_gold, coin))
                .setButtonTextRes(incentive ? R.string.continue_task : R.string.continue_lottery)
                .setCancelable(true).setListener(new DialogListenerAdapter() {
            @Override
            public void onDialogShow(Dialog d) {
                d.dismiss();
            }
        }).create();
        dialog.setCancelable(true);

        // Stats are sent only if showIfReady reports the dialog was shown; incentive rewards log a
        // fetch success, and the others log a coin value and a treasure box show.
        if (dialog.showIfReady()) {
            if (incentive) {
                reportFetchSuccess(coin);
            } else {
                reportCoinDialogValue(coin);
                reportTreasureBoxShown(coin);
            }
        }
    }

    private void reportTreasureBoxShown(int coin) {
        HashMap<String, String> event = new HashMap<>();
        event.put("action", "show");
        event.put("page", "extra_reward_treasure_box_dialog");
        StatsReportHelper.reportEventMap("task", event);
    }

    private void reportCoinDialogValue(int coin){
        HashMap<String, String> event = new HashMap<>();
        event.put("page", "extra_reward_treasure_box_dialog");
        // Coin values are sent as decimal strings in the event map.
        event.put("value", coin + "");
        event.put("ad_type", "reward_video");
        StatsReportHelper.reportEventMap("coin_dialog_value", event);
    }

    private void reportFetchSuccess(int coin){
        HashMap<String, String> event = new HashMap<>();
        event.put("page", "h5_see_video_fetch_coin_success_dialog");
        event.put("value", coin + "");
        event.put("ad_type", "reward_video");
        StatsReportHelper.reportEventMap("coin_dialog_value", event);
    }

}
