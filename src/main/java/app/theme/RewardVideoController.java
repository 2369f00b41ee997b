/*
 * Keeps one rewarded video ad ready per slot and hands it out on request, loading a replacement
 * after each use. Controllers are cached in a static map keyed by slot id. preload starts an SDK
 * load and tracks it with adLoading, rewardVideoAd and adCached. showAd either gives a cached ad
 * to the listener at once, or stores the listener, preloads and arms a 5000 ms timeout so that
 * onRewardVideoCached can deliver the ad later. When the ad closes, the callback from the last
 * showAd gets the reward verification flag.
 */
package app.theme;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.simeji.IMEManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.HashMap;
import java.util.Map;

/**
 * 穿山甲激励视频广告的预拉取与展示控制
 */
public class RewardVideoController extends BaseAdLoader implements TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {
    /**
     * 注册的激励视频广告控制器放入map中备缓存
     */
    private static Map<String, RewardVideoController> controllers = new HashMap<>(4);
    /**
     * The caller still waiting for an ad. showAd's wait path sets it through setAdListener, and it
     * is cleared once it gets an ad or an error, so each wait is answered once.
     */
    private TTAdNative.RewardVideoAdListener adListener;
    private boolean adCached = false;//广告视频缓存完成标志
    private boolean adLoading = false;//广告正在拉取标志
    private boolean rewardVerified = false;//广告激励结果标志，是否激励正确触发
    private TTRewardVideoAd rewardVideoAd;//穿山甲激励广告
    /**
     * Runs on the main looper. showAd posts message 1 here 5000 ms after a request made while no
     * ad is cached. If a caller is still waiting, it is reported as load error code 1 and its
     * listener is dropped; the load in flight keeps adLoading set.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                failWaitingCaller(1, "");
            }
        }
    };

    public RewardVideoController(Activity activity, String slotId) {
        super(activity, slotId);
        int width = DisplayUtil.getScreenWidth();
        int height = DisplayUtil.getScreenHeight();
        adSlot = new AdSlot.Builder()
                .setCodeId(String.valueOf(this.slotId))
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(width, height)
                .setRewardName("金币")
                .setRewardAmount(3)
                .setUserID(ServerConfig.getUserId(IMEManager.app))
                .setMediaExtra("media_extra")
                .setOrientation(1)//期望视频的播放方向
                .build();
    }

    /**
     * 获取广告控制器的方法
     * 控制器会存到一个静态集合里面，以备避免重复实例化
     */
    public static RewardVideoController getInstance(Activity activity, String targetSlotId) {
        return getInstanceWithListener(activity, targetSlotId, null);
    }

    /**
     * Only the first call for a slot builds the controller and applies clazz; later calls return
     * the cached one and ignore the activity and clazz they are given. If clazz cannot be
     * instantiated, the error is logged and setCondition is not called.
     */
    public static RewardVideoController getInstanceWithListener(Activity activity, String slotId, Class<? extends AdCondition> clazz) {
        RewardVideoController controller = controllers.get(slotId);
        if (controller == null) {
            controller = new RewardVideoController(activity, slotId);
            controllers.put(slotId, controller);
            if (clazz != null) {
                try {
                    controller.setCondition(clazz.newInstance());
                } catch (InstantiationException e) {
                    KeyboardLog.logError("RewardAdController", e.getMessage());
                } catch (IllegalAccessException e) {
                    KeyboardLog.logError("RewardAdController", e.getMessage());

                }
            }
        }
        return controller;
    }

    /**
     * 销毁在map中的实例
     *
     * @param targetSlotId
     */
    public static void destroy(String targetSlotId) {
        // Because the controller is removed before release, the next getInstance for this slot
        // builds a fresh one.
        if (controllers.containsKey(targetSlotId)) {
            controllers.remove(targetSlotId).release();
        }
    }

    public void setAdListener(TTAdNative.RewardVideoAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * 预拉取广告的方法
     *
     * @return 是否正常进行预加载
     */
    public boolean preload() {
        boolean result = false;
        KeyboardLog.logDebugTagged("RewardAdController", "触发预拉取");
        // Checks run in order: a cached ad, then a load in flight, each stop the request before
        // canPreload is asked. Example: with adLoading true, preload returns false and makes no
        // second SDK request. adLoading stays set until onError or onRewardVideoCached clears it.
        if (hasCachedAd()) {
            KeyboardLog.logDebugTagged("RewardAdController", "存在广告缓存，停止本次预拉取");
        } else if (adLoading) {
            KeyboardLog.logDebugTagged("RewardAdController", "广告正在拉取，无需重复拉取");
        } else if (canPreload()) {
            adLoading = true;
            adNative.loadRewardVideoAd(adSlot, this);
            KeyboardLog.logDebugTagged("RewardAdController", "条件通过，开始预拉取广告");
            result = true;
        }
        return result;
    }

    /**
     * 当前缓存存在广告
     */
    public boolean hasCachedAd() {
        // An ad stored by onRewardVideoAdLoad does not count until onRewardVideoCached has set
        // adCached.
        return rewardVideoAd != null && adCached;
    }

    /**
     * 使用默认的加载监听展示广告
     *
     * @param callback
     */
    public boolean show(RewardVideoCallback callback) {
        return showAd(adLoadListener, callback);
    }

    /**
     * 默认的加载监听：拉取成功后直接展示
     */
    private TTAdNative.RewardVideoAdListener adLoadListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String message) {
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            // Shows the ad on the controller's activity, reports the show, then preloads a
            // replacement.
            ad.setRewardAdInteractionListener(RewardVideoController.this);
            ad.showRewardVideoAd(activity);
            RewardVideoController.this.reportAdShow();
            RewardVideoController.this.preload();
        }

        @Override
        public void onRewardVideoCached() {
        }
    };
    /**
     * Each showAd overwrites it, so only the latest caller hears the reward result when an ad
     * closes.
     */
    private RewardVideoCallback callback;

    /**
     * 暴露给外部的展示方法
     *
     * @param listener 广告加载回调
     */
    public boolean showAd(TTAdNative.RewardVideoAdListener listener, RewardVideoCallback callback) {
        boolean result;
        this.callback = callback;
        // When canShow fails, nothing is loaded or shown, yet recordShow still runs and false is
        // returned.
        if (canShow()) {
            // A load in flight or a missing cached ad takes the wait path. Example: with nothing
            // cached and nothing loading, the listener is stored, preload starts the SDK load and
            // message 1 is queued. If the video caches within 5000 ms, onRewardVideoCached
            // delivers it; otherwise the timeout handler fails the caller.
            if (adLoading || !hasCachedAd()) {
                setAdListener(listener);
                preload();
                Message message = timeoutHandler.obtainMessage(1);
                timeoutHandler.sendMessageDelayed(message, 5000L);
            } else {
                rewardVideoAd.setRewardAdInteractionListener(this);
                rewardVerified = false;//激励验证结果重置
                listener.onRewardVideoAdLoad(rewardVideoAd);
                // The ad is handed out once: clearing it and adCached makes hasCachedAd false, so
                // the preload that follows fetches a replacement.
                rewardVideoAd = null;
                adCached = false;
                preload();
            }
            recordShow();
            result = true;
        } else {
            recordShow();
            result = false;
        }
        return result;
    }

    /**
     * 广告拉取错误
     *
     * @param code
     * @param message
     */
    @Override
    public void onError(int code, String message) {
        // Clearing adLoading lets the next preload retry; the pending timeout is dropped before
        // the error goes to the waiting caller.
        adLoading = false;
        if (timeoutHandler != null) timeoutHandler.removeCallbacksAndMessages(null);
        failWaitingCaller(code, message);
    }

    /** Reports the error to a waiting caller, if any, and lets it go. */
    private void failWaitingCaller(int code, String message) {
        if (adListener != null) {
            adListener.onError(code, message);
            adListener = null;
            reportAdEvent("noad");
        }
    }

    /**
     * 拉取广告成功
     */
    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        // Only stores the ad; it counts as cached, or is delivered, once onRewardVideoCached runs.
        this.rewardVideoAd = ad;
    }

    /**
     * 拉取广告视频缓存成功
     */
    @Override
    public void onRewardVideoCached() {
        adCached = true;
        adLoading = false;
        // With no caller waiting, the ad stays cached for the next showAd. With one waiting, the
        // timeout is removed and the ad goes to that caller with the same hand-out-once steps as
        // showAd.
        if (rewardVideoAd != null && adListener != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            rewardVideoAd.setRewardAdInteractionListener(this);
            rewardVerified = false;//激励验证结果重置
            adListener.onRewardVideoAdLoad(rewardVideoAd);
            rewardVideoAd = null;
            adCached = false;
            adListener = null;//回调后重置，避免重复回调
            preload();//回调后立刻预拉取，预拉取之前已提前做了是否已有广告的判断
        }
    }

    public interface RewardVideoCallback {
        void onRewardResult(boolean arg);
    }

    /**
     * destroy calls this after taking the controller out of the map; it drops the activity, SDK
     * handle, listener and callback and cancels the timeout.
     */
    @Override
    public void release() {
        controllers.remove(activity);
        timeoutHandler.removeCallbacksAndMessages(null);
        activity = null;
        adNative = null;
        adListener = null;
        callback = null;
        rewardVerified = false;
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdVideoBarClick() {
        reportAdClick();
    }

    @Override
    public void onAdClose() {
        KeyboardLog.logDebugTagged("RewardAdController", "onAdClose()");
        // Reports the latest onRewardVerify value. It is reset to false whenever an ad is handed out to be shown.
        if (callback != null) callback.onRewardResult(rewardVerified);
    }

    @Override
    public void onVideoComplete() {
        StatsReportHelper.reportAction(slotName, "finish", null);
    }

    @Override
    public void onVideoError() {
    }

    @Override
    public void onRewardVerify(boolean b, int i, String s) {
        rewardVerified = b;
    }

    @Override
    public void onSkippedVideo() {
        StatsReportHelper.reportAction(slotName, "skip", null);
    }
}
