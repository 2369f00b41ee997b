/*
 * Keeps a per-slot queue of native feed ads and hands them to cards. fetchAd checks canShow, then
 * either gives the caller the current queue at once or keeps its listener until the next load
 * completes. Either way it calls preload, which fetches only when the queue is empty, and it
 * records the attempt. bindToCard takes the oldest ad off the queue, binds it to a card with this
 * loader as click listener, and reports a show.
 */
package app.theme;

import android.app.Activity;
import android.view.View;

import com.baidu.simeji.ad.view.FeedAdCardView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NativeAdLoader extends BaseAdLoader implements TTAdNative.NativeAdListener, TTNativeAd.AdInteractionListener {

    private static Map<String, NativeAdLoader> instances = new HashMap<>(4);

    private TTAdNative.NativeAdListener adListener;
    /**
     * FIFO of loaded ads: onNativeAdLoad appends and bindToCard removes from the front. Listeners
     * receive this list itself, not a copy.
     */
    private LinkedList<TTNativeAd> adCache = new LinkedList<>();
    private boolean loading = false;

    public NativeAdLoader(Activity activity, String slotName) {
        super(activity, slotName);
        adSlot = new AdSlot.Builder()
                .setCodeId(String.valueOf(slotId)) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setNativeAdType(1)
                .setImageAcceptedSize(640, 320)
                .build();
    }

    public static NativeAdLoader getOrCreate(Activity activity, String slotName) {
        NativeAdLoader instance = instances.get(slotName);
        if (instance == null) {
            instance = new NativeAdLoader(activity, slotName);
            instances.put(slotName, instance);
        }
        return instance;
    }

    public static void destroy(String slotName) {
        if (instances.containsKey(slotName)) {
            NativeAdLoader loader = instances.remove(slotName);
            loader.release();
        }
    }

    public void setAdListener(TTAdNative.NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public boolean preload() {
        boolean ret = false;
        KeyboardLog.logDebugTagged(adKeyPrefix, "触发预拉取");
        if (hasCachedAd()) {
            KeyboardLog.logDebugTagged(adKeyPrefix, "存在广告缓存，停止本次预拉取");
        } else if (loading) {
            KeyboardLog.logDebugTagged(adKeyPrefix, "广告正在拉取，无需重复拉取");
        } else if (canPreload()) {
            adNative.loadNativeAd(adSlot, this);
            loading = true;
            KeyboardLog.logDebugTagged(adKeyPrefix, "条件通过，开始预拉取广告");
            ret = true;
        }
        return ret;
    }

    /**
     * Returns true whenever canShow passes, even if no ad is cached yet. The attempt is recorded
     * in both branches, after canShow has reset the counter on a pass.
     */
    public boolean fetchAd(TTAdNative.NativeAdListener adListener) {
        boolean ret = false;
        if (canShow()) {
            resetShowCount();
            if (hasCachedAd()) {
                // The listener gets the live queue, which still holds the ads until bindToCard
                // removes them.
                adListener.onNativeAdLoad(adCache);

                // 判断是否需要预拉取
                preload();
            } else {
                // Only one waiting listener is kept, so a later fetchAd before the load finishes
                // replaces it.
                this.adListener = adListener;

                // 判断是否需要预拉取
                preload();
            }
            ret = true;
            recordShow();
        } else {
            recordShow();
        }
        return ret;
    }

    private boolean hasCachedAd() {
        return !adCache.isEmpty();
    }

    /**
     * Returns false and binds nothing when the queue is empty. The show is reported here, not in
     * onAdShow.
     */
    public boolean bindToCard(FeedAdCardView card) {
        KeyboardLog.logDebug("native ad fill data");
        boolean ret = false;
        if (hasCachedAd()) {
            card.bindAd(adCache.removeFirst(), this);
            ret = true;
            reportAdShow();
        }
        return ret;
    }

    @Override
    public void onError(int i, String s) {
        loading = false;
        if (adListener != null) {
            adListener.onError(i, s);
            // noad is reported only when a caller was waiting. A failed background preload just
            // clears the loading flag.
            reportAdEvent("noad");
            adListener = null;
        }
    }

    @Override
    public void onNativeAdLoad(List<TTNativeAd> ads) {
        loading = false;
        adCache.addAll(ads);
        if (adListener != null) {
            adListener.onNativeAdLoad(adCache);
        }
        // Cleared whether or not a listener was waiting, so each fetchAd gets at most one load
        // callback.
        adListener = null;
    }

    @Override
    public void release() {
        // A caller still waiting at release never gets an ad, so this counts as noad.
        if (adListener != null) {
            reportAdEvent("noad");
        }
        adListener = null;

        instances.remove(activity);
        activity = null;
        adNative = null;
        super.release();
    }

    @Override
    public void onAdClicked(View view, TTNativeAd ad) {
        reportAdClick();
    }

    @Override
    public void onAdCreativeClick(View view, TTNativeAd ad) {
        reportAdClick();
    }

    @Override
    public void onAdShow(TTNativeAd ttFeedAd) {
    }
}
