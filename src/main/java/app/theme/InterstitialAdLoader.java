/*
 * Keeps at most one loaded interstitial per slot and shows it on demand. getOrCreate shares one
 * loader per slot name. preload asks the ad SDK for an ad when none is cached or loading and the
 * base checks pass; the SDK answers through onInteractionAdLoad or onError. showAndRefill checks
 * canShow, shows and drops the cached ad, triggers a new preload, then records the attempt.
 */
package app.theme;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTInteractionAd;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAdLoader extends BaseAdLoader implements TTAdNative.InteractionAdListener, TTInteractionAd.AdInteractionListener {

    /**
     * One loader per slot name, kept until destroy. Each loader keeps the Activity it was first
     * created with.
     */
    private static Map<String, InterstitialAdLoader> instances = new HashMap<>(4);
    private TTInteractionAd interactionAd;

    private TTAdNative.InteractionAdListener adListener;
    private boolean loading = false;

    public InterstitialAdLoader(Activity activity, String slotName) {
        super(activity, slotName);
        int size = DisplayUtil.getScreenWidth();
        adSlot = new AdSlot.Builder()
                .setCodeId(String.valueOf(slotId)) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(size, size)
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(1)//期望视频的播放方向
                .build();
    }

    public static InterstitialAdLoader getOrCreate(Activity activity, String slotName) {
        InterstitialAdLoader instance = instances.get(slotName);
        if (instance == null) {
            instance = new InterstitialAdLoader(activity, slotName);
            instances.put(slotName, instance);
        }
        return instance;
    }

    public static void destroy(String slotName) {
        if (instances.containsKey(slotName)) {
            InterstitialAdLoader loader = instances.remove(slotName);
            loader.release();
        }
    }

    public void setAdListener(TTAdNative.InteractionAdListener adListener) {
        this.adListener = adListener;
    }

    public boolean preload() {
        boolean ret = false;
        KeyboardLog.logDebugTagged(adKeyPrefix, "触发预拉取");
        // The cached and loading checks come before canPreload, so a held or pending ad never
        // triggers a second request or the config and network reads.
        if (hasCachedAd()) {
            KeyboardLog.logDebugTagged(adKeyPrefix, "存在广告缓存，停止本次预拉取");
        } else if (loading) {
            KeyboardLog.logDebugTagged(adKeyPrefix, "广告正在拉取，无需重复拉取");
        } else if (canPreload()) {
            loading = true;
            adNative.loadInteractionAd(adSlot, this);
            KeyboardLog.logDebugTagged(adKeyPrefix, "条件通过，开始预拉取广告");
            ret = true;
        }
        return ret;
    }

    public boolean hasCachedAd() {
        return interactionAd != null;
    }

    /**
     * recordShow runs after showCachedAd because canShow resets the counter to zero on a pass.
     * This order makes the next attempt see 1, the start of the interval gap.
     */
    public boolean showAndRefill() {
        boolean show = showCachedAd();
        preload();
        recordShow();
        return show;
    }

    private boolean showCachedAd() {
        if (canShow()) {
            resetShowCount();
            if (hasCachedAd()) {
                interactionAd.showInteractionAd(activity);
                // Dropping the reference makes hasCachedAd false, so the preload below can fetch a
                // replacement.
                interactionAd = null;

                // 判断是否需要预拉取
                preload();
                return true;
            } else {
                // 没有广告时记录
                reportAdEvent("noad");
            }
        }
        return false;
    }

    @Override
    public void onError(int i, String s) {
        // Clearing the flag lets the next preload retry.
        loading = false;
        if (adListener != null) {
            adListener.onError(i, s);
        }
    }

    @Override
    public void onInteractionAdLoad(TTInteractionAd ad) {
        this.interactionAd = ad;
        this.interactionAd.setAdInteractionListener(this);
        loading = false;
        if (adListener != null) {
            adListener.onInteractionAdLoad(ad);
        }
        // The caller's listener is one-shot and hears only this load.
        adListener = null;

        // The ad is already cached at this point, so this preload only logs and returns false.
        preload();
    }

    @Override
    public void release() {
        adListener = null;
        adNative = null;
        super.release();
    }

    @Override
    public void onAdClicked() {
        reportAdClick();
    }

    @Override
    public void onAdShow() {
        reportAdShow();
    }

    @Override
    public void onAdDismiss() {
    }
}
